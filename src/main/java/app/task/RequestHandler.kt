package app.task

// Handles a request with a list (TaskRunnable kind 0) or any collection (kind 1) of items
interface RequestHandler {

    fun handleList(request: TaskRequest, callback: TaskCallback, items: ArrayList<*>)

    fun handleCollection(request: TaskRequest, callback: TaskCallback, items: Collection<*>)

}
