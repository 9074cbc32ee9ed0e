/*
 * Stand-in for libUPnPStack, the app's native UPnP stack (not available), which com.ixdario.upnp.UPnPInit loads:
 * JNI bodies for the natives of UPnPInit, UPnPControlPoint and UPnPMediaServer that the app's jobs reach. Each
 * hands its call, with the object it was called on, to the static method of the same name in the Java stand-in
 * (stubs/standin/upnp: UPnPStack, ControlPoint, MediaServer), which runs the UPnP network on this machine.
 * Natives not listed here have no body (UnsatisfiedLinkError), as no job reaches them.
 * Build: stubs/native/build.sh OUTDIR  ->  OUTDIR/libUPnPStack.so
 */
#include <jni.h>

static jclass cls_UPnPInit, cls_UPnPControlPoint, cls_UPnPMediaServer;

static jclass global(JNIEnv *e, const char *name) {
    jclass c = (*e)->FindClass(e, name);
    return c != NULL ? (*e)->NewGlobalRef(e, c) : NULL;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *e;
    if ((*vm)->GetEnv(vm, (void **) &e, JNI_VERSION_1_6) != JNI_OK) {
        return JNI_ERR;
    }
    cls_UPnPInit = global(e, "standin/upnp/UPnPStack");
    cls_UPnPControlPoint = global(e, "standin/upnp/ControlPoint");
    cls_UPnPMediaServer = global(e, "standin/upnp/MediaServer");
    return cls_UPnPInit && cls_UPnPControlPoint && cls_UPnPMediaServer ? JNI_VERSION_1_6 : JNI_ERR;
}

#define S "Ljava/lang/String;"
#define AV "Lcom/ixdario/upnp/UPnPAVObject;"
/* The Java method of that name, taking the called object first, then the native's arguments. */
#define CALL(CLS, JT, NAME, SIG, ...) (*e)->CallStatic##JT##Method(e, cls_##CLS, \
        (*e)->GetStaticMethodID(e, cls_##CLS, #NAME, "(Lcom/ixdario/upnp/" #CLS ";" SIG), self, ##__VA_ARGS__)
#define FN(CLS, NAME) JNICALL Java_com_ixdario_upnp_##CLS##_##NAME
#define CP(NAME) FN(UPnPControlPoint, NAME)
#define MS(NAME) FN(UPnPMediaServer, NAME)
#define CPCALL(JT, NAME, SIG, ...) CALL(UPnPControlPoint, JT, NAME, SIG, ##__VA_ARGS__)
#define MSCALL(JT, NAME, SIG, ...) CALL(UPnPMediaServer, JT, NAME, SIG, ##__VA_ARGS__)
typedef jobject jo;
typedef jstring js;
typedef JNIEnv E;

/* UPnPInit */
JNIEXPORT jboolean FN(UPnPInit, Init)(E *e, jo self, js ip, jint port, js path) { return CALL(UPnPInit, Boolean, Init, S "I" S ")Z", ip, port, path); }
JNIEXPORT void FN(UPnPInit, Deinit)(E *e, jo self) { CALL(UPnPInit, Void, Deinit, ")V"); }
JNIEXPORT js FN(UPnPInit, GetHostIPaddress)(E *e, jo self) { return CALL(UPnPInit, Object, GetHostIPaddress, ")" S); }
JNIEXPORT jint FN(UPnPInit, GetHostPort)(E *e, jo self) { return CALL(UPnPInit, Int, GetHostPort, ")I"); }

/* UPnPControlPoint: start, devices, events */
JNIEXPORT jboolean CP(StartCP)(E *e, jo self, js panel) { return CPCALL(Boolean, StartCP, S ")Z", panel); }
JNIEXPORT void CP(StopCP)(E *e, jo self) { CPCALL(Void, StopCP, ")V"); }
JNIEXPORT void CP(ClearReferernce)(E *e, jo self) { CPCALL(Void, ClearReferernce, ")V"); }
JNIEXPORT jint CP(GetPort)(E *e, jo self) { return CPCALL(Int, GetPort, ")I"); }
JNIEXPORT jint CP(PrepareToRemoveAndScan)(E *e, jo self) { return CPCALL(Int, PrepareToRemoveAndScan, ")I"); }
JNIEXPORT jboolean CP(SearchAllDevices)(E *e, jo self) { return CPCALL(Boolean, SearchAllDevices, ")Z"); }
JNIEXPORT void CP(Subscribe)(E *e, jo self, js udn) { CPCALL(Void, Subscribe, S ")V", udn); }
JNIEXPORT void CP(UnSubscribe)(E *e, jo self, js udn) { CPCALL(Void, UnSubscribe, S ")V", udn); }
JNIEXPORT jboolean CP(IsSubscribed)(E *e, jo self, js udn) { return CPCALL(Boolean, IsSubscribed, S ")Z", udn); }

/* UPnPControlPoint: renderers */
JNIEXPORT jint CP(SetUrl)(E *e, jo self, js udn, jo o) { return CPCALL(Int, SetUrl, S AV ")I", udn, o); }
JNIEXPORT jint CP(Play)(E *e, jo self, js udn) { return CPCALL(Int, Play, S ")I", udn); }
JNIEXPORT jint CP(Pause)(E *e, jo self, js udn) { return CPCALL(Int, Pause, S ")I", udn); }
JNIEXPORT jint CP(Stop)(E *e, jo self, js udn) { return CPCALL(Int, Stop, S ")I", udn); }
JNIEXPORT jint CP(Next)(E *e, jo self, js udn) { return CPCALL(Int, Next, S ")I", udn); }
JNIEXPORT jint CP(Previous)(E *e, jo self, js udn) { return CPCALL(Int, Previous, S ")I", udn); }
JNIEXPORT jint CP(Seek)(E *e, jo self, js udn, js unit, jint s) { return CPCALL(Int, Seek, S S "I)I", udn, unit, s); }
JNIEXPORT jint CP(TADPause)(E *e, jo self, js udn) { return CPCALL(Int, TADPause, S ")I", udn); }
JNIEXPORT jint CP(TADTimeSeek)(E *e, jo self, js udn, js to) { return CPCALL(Int, TADTimeSeek, S S ")I", udn, to); }
JNIEXPORT js CP(TADGetPlaybackPosition)(E *e, jo self, js udn) { return CPCALL(Object, TADGetPlaybackPosition, S ")" S, udn); }
JNIEXPORT jint CP(SelectTrack)(E *e, jo self, js udn, jint n) { return CPCALL(Int, SelectTrack, S "I)I", udn, n); }
JNIEXPORT jo CP(GetPositionInfo)(E *e, jo self, js udn) { return CPCALL(Object, GetPositionInfo, S ")[" S, udn); }
JNIEXPORT jo CP(GetTransportInfo)(E *e, jo self, js udn, jint i) { return CPCALL(Object, GetTransportInfo, S "I)[" S, udn, i); }
JNIEXPORT jo CP(GetMediaInfo)(E *e, jo self, js udn) { return CPCALL(Object, GetMediaInfo, S ")[" S, udn); }
JNIEXPORT jint CP(SetVolume)(E *e, jo self, js udn, jint v) { return CPCALL(Int, SetVolume, S "I)I", udn, v); }
JNIEXPORT jint CP(GetVolume)(E *e, jo self, js udn) { return CPCALL(Int, GetVolume, S ")I", udn); }
JNIEXPORT jint CP(SetMute)(E *e, jo self, js udn, jboolean m) { return CPCALL(Int, SetMute, S "Z)I", udn, m); }
JNIEXPORT jboolean CP(GetMute)(E *e, jo self, js udn) { return CPCALL(Boolean, GetMute, S ")Z", udn); }
JNIEXPORT js CP(GetProtocolInfo)(E *e, jo self, js udn) { return CPCALL(Object, GetProtocolInfo, S ")" S, udn); }
JNIEXPORT jint CP(CheckIfActionExist)(E *e, jo self, js udn, js svc, js a) { return CPCALL(Int, CheckIfActionExist, S S S ")I", udn, svc, a); }
JNIEXPORT jo CP(GetPlaylistInfo)(E *e, jo self, js udn, js t) { return CPCALL(Object, GetPlaylistInfo, S S ")Lcom/ixdario/upnp/UPnPPlaylist;", udn, t); }
JNIEXPORT jint CP(SetStreamingPlaylist)(E *e, jo self, js udn, jo objs, jint c, jint t, js step) {
    return CPCALL(Int, SetStreamingPlaylist, S "[" AV "II" S ")I", udn, objs, c, t, step);
}
JNIEXPORT jo CP(GetAVObject)(E *e, jo self, js id) { return CPCALL(Object, GetAVObject, S ")" AV, id); }
JNIEXPORT jint CP(GetRendererItemInfo)(E *e, jo self, js udn, jo o) { return CPCALL(Int, GetRendererItemInfo, S AV ")I", udn, o); }
JNIEXPORT jo CP(GetAllowedTransforms)(E *e, jo self, js udn) { return CPCALL(Object, GetAllowedTransforms, S ")[Lcom/ixdario/upnp/UPnPTransform;", udn); }

/* UPnPControlPoint: media servers and saved playlists */
JNIEXPORT jo CP(Browse)(E *e, jo self, js udn, js id, jint flag, js filter, jint start, jint count, js sort) {
    return CPCALL(Object, Browse, S S "I" S "II" S ")[" AV, udn, id, flag, filter, start, count, sort);
}
JNIEXPORT jo CP(Search)(E *e, jo self, js udn, js c, js text, js cond, js sort, jint start, jint count) {
    return CPCALL(Object, Search, S S S S S "II)[" AV, udn, c, text, cond, sort, start, count);
}
JNIEXPORT js CP(UriToFilename)(E *e, jo self, js uri) { return CPCALL(Object, UriToFilename, S ")" S, uri); }
JNIEXPORT jint CP(SetLastPlaybackPosition)(E *e, jo self, js udn, js id, js pos) { return CPCALL(Int, SetLastPlaybackPosition, S S S ")I", udn, id, pos); }
JNIEXPORT jint CP(SavePlaylist)(E *e, jo self, js path, jo objs) { return CPCALL(Int, SavePlaylist, S "[" AV ")I", path, objs); }
JNIEXPORT jo CP(GetSavedPlaylist)(E *e, jo self, js path) { return CPCALL(Object, GetSavedPlaylist, S ")[" AV, path); }

/* UPnPMediaServer */
JNIEXPORT void MS(Initialize)(E *e, jo self, js path, js udn) { MSCALL(Void, Initialize, S S ")V", path, udn); }
JNIEXPORT jboolean MS(Start)(E *e, jo self, js name, js web, jboolean f) { return MSCALL(Boolean, Start, S S "Z)Z", name, web, f); }
JNIEXPORT void MS(Stop)(E *e, jo self) { MSCALL(Void, Stop, ")V"); }
JNIEXPORT js MS(GetIP)(E *e, jo self) { return MSCALL(Object, GetIP, ")" S); }
JNIEXPORT jint MS(GetPort)(E *e, jo self) { return MSCALL(Int, GetPort, ")I"); }
JNIEXPORT js MS(GetServerName)(E *e, jo self) { return MSCALL(Object, GetServerName, ")" S); }
JNIEXPORT void MS(SetServerName)(E *e, jo self, js name) { MSCALL(Void, SetServerName, S ")V", name); }
JNIEXPORT jo MS(GetObjectIDFromDatabase)(E *e, jo self, js c) { return MSCALL(Object, GetObjectIDFromDatabase, S ")[" S, c); }
JNIEXPORT jint MS(AddObjectListToDatabase)(E *e, jo self, jo objs) { return MSCALL(Int, AddObjectListToDatabase, "[" AV ")I", objs); }
JNIEXPORT jint MS(DeleteObjectListFromDatabase)(E *e, jo self, jo ids) { return MSCALL(Int, DeleteObjectListFromDatabase, "[" S ")I", ids); }
JNIEXPORT void MS(CreateOtherView)(E *e, jo self, jint type) { MSCALL(Void, CreateOtherView, "I)V", type); }
