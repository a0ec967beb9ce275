include "wtcommon.thrift"

namespace java wtprofile

struct TStdProfile {
    1: i32 id,
    2: string name
}

struct TStdProfileResult {
    1: i32 error,
    2: TStdProfile value
}

struct TMapStdProfilesResult {
    1: i32 error,
    2: map<i32, TStdProfile> value
}

struct TMapStdProfiles_ByName_Result {
    1: i32 error,
    2: map<string, TStdProfile> value
}

service TStdProfileService {
    i32 put(1: TStdProfile tsp) throws (1: wtcommon.TInvalidOperation eo, 2: wtcommon.TInvalidArgument ea),
    i32 multiPut(1: list<TStdProfile> profiles) throws (1: wtcommon.TInvalidOperation eo, 2: wtcommon.TInvalidArgument ea),
    i32 remove(1: i32 id) throws (1: wtcommon.TInvalidOperation eo, 2: wtcommon.TInvalidArgument ea),
    i32 multiRemove(1: list<i32> ids) throws (1: wtcommon.TInvalidOperation eo, 2: wtcommon.TInvalidArgument ea),
    i32 removeByName(1: string name) throws (1: wtcommon.TInvalidOperation eo, 2: wtcommon.TInvalidArgument ea),
    i32 multiRemoveByName(1: list<string> names) throws (1: wtcommon.TInvalidOperation eo, 2: wtcommon.TInvalidArgument ea),
    i32 syn_put(1: TStdProfile tsp) throws (1: wtcommon.TInvalidOperation eo, 2: wtcommon.TInvalidArgument ea),
    i32 syn_multiPut(1: list<TStdProfile> profiles) throws (1: wtcommon.TInvalidOperation eo, 2: wtcommon.TInvalidArgument ea),
    i32 syn_remove(1: i32 id) throws (1: wtcommon.TInvalidOperation eo, 2: wtcommon.TInvalidArgument ea),
    i32 syn_multiRemove(1: list<i32> ids) throws (1: wtcommon.TInvalidOperation eo, 2: wtcommon.TInvalidArgument ea),
    i32 syn_removeByName(1: string name) throws (1: wtcommon.TInvalidOperation eo, 2: wtcommon.TInvalidArgument ea),
    i32 syn_multiRemoveByName(1: list<string> names) throws (1: wtcommon.TInvalidOperation eo, 2: wtcommon.TInvalidArgument ea),
    TStdProfileResult getData(1: i32 id) throws (1: wtcommon.TInvalidOperation eo, 2: wtcommon.TInvalidArgument ea),
    TMapStdProfilesResult multiGetData(1: list<i32> ids) throws (1: wtcommon.TInvalidOperation eo, 2: wtcommon.TInvalidArgument ea),
    TStdProfileResult getDataByName(1: string name) throws (1: wtcommon.TInvalidOperation eo, 2: wtcommon.TInvalidArgument ea),
    TMapStdProfiles_ByName_Result multiGetDataByName(1: list<string> names) throws (1: wtcommon.TInvalidOperation eo, 2: wtcommon.TInvalidArgument ea),
    i32 ping(),
    string dump()
}
