package dispatch

// The request a dispatch.Dispatcher serves
interface RequestSpec
