package app.task

// Handles a request with a list (TaskRunnable kind 0) or any collection (kind 1) of items
interface RequestHandler {

    fun handleList(request: Request2, callback: Callback2, items: ArrayList<*>)

    fun handleCollection(request: Request2, callback: Callback2, items: Collection<*>)

}
