namespace java wtcommon

exception TInvalidArgument {
    1: string message
}

exception TInvalidOperation {
    1: string message
}
