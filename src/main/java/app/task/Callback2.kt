package app.task

// The callback a RequestHandler answers through
interface Callback2
