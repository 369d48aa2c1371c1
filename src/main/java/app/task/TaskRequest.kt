package app.task

// The request TaskRunnable kinds 0 and 1 hand to a RequestHandler
interface TaskRequest
