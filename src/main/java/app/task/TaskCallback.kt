package app.task

// The callback a RequestHandler answers through
interface TaskCallback
