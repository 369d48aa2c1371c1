package action

// An action handed to a dispatch.Dispatcher: its payload is what gets dispatched
interface Action {

    val payload: Any?

}
