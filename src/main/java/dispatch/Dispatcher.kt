package dispatch

// Dispatches an action's payload for a request, answering through the response
interface Dispatcher {

    fun dispatch(payload: Any?, request: RequestSpec, response: ResponseSpec)

}
