package dispatch

// Where a dispatch.Dispatcher writes its answer
interface ResponseSpec
