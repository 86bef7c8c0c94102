/*
 * Stand-in for the native engine, libidemandroid, which is not in this repository: no game logic.
 * It implements every native method of AndroidDriver, AndroidGLRenderer and AndroidDriverMonitor,
 * keeps what it is told and answers from that state. stubs.Engine sets what it wants and reads
 * the state back.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define MAX_SOUNDS 16
#define NAME_LEN 64

static struct {
	/* What it was told. */
	int initialized, invalidated, width, height, offset, length;
	char path[512], kbdText[NAME_LEN], demoText[256], touches[2048];
	int frames, pauses, resumes, renderPauses, renderResumes, goBacks, accelEvents;
	float time, accel[3];
	int quality[3][2]; /* 2D rendering, post process FX, texture filter: value, user flag */
	int lite, release, adsEnabled, adsOnGameScreen, wantsAds, wantsChangeAds;
	/* What it wants. */
	int keyboard, topMenu, adAtBottom, workingDlg, software, soundCount;
	char sounds[MAX_SOUNDS][NAME_LEN];
} s = { .adAtBottom = 1 };

static void copyString(JNIEnv *env, jstring str, char *dest, size_t size) {
	const char *chars = str ? (*env)->GetStringUTFChars(env, str, NULL) : NULL;
	snprintf(dest, size, "%s", chars ? chars : "");
	if (chars)
		(*env)->ReleaseStringUTFChars(env, str, chars);
}

static void addTouch(const char *kind, float x, float y) {
	size_t used = strlen(s.touches);
	snprintf(s.touches + used, sizeof(s.touches) - used, "%s %.1f %.1f;", kind, x, y);
}

#define DRIVER(ret, name) JNIEXPORT ret JNICALL Java_com_tortatia_AndroidDriver_##name
#define RENDERER(ret, name) JNIEXPORT ret JNICALL Java_com_tortatia_AndroidGLRenderer_##name
#define CONTROL(ret, name) JNIEXPORT ret JNICALL Java_stubs_Engine_##name

/* AndroidDriver */
DRIVER(jboolean, nativeIsInitialized)(JNIEnv *env, jclass c) { return s.initialized; }
DRIVER(void, nativePauseRender)(JNIEnv *env, jclass c) { s.renderPauses++; }
DRIVER(void, nativeResumeRender)(JNIEnv *env, jclass c) { s.renderResumes++; }
DRIVER(void, nativeSetLiteVersion)(JNIEnv *env, jclass c, jboolean v) { s.lite = v; }
DRIVER(void, nativeSetAsRelease)(JNIEnv *env, jclass c, jboolean v) { s.release = v; }
DRIVER(void, nativeSetAdsEnabled)(JNIEnv *env, jclass c, jboolean v) { s.adsEnabled = v; }
DRIVER(void, nativeSetDemonstrationText)(JNIEnv *env, jclass c, jstring text) {
	copyString(env, text, s.demoText, sizeof(s.demoText));
}
DRIVER(void, nativeSetShowAdsOnGameScreen)(JNIEnv *env, jclass c, jboolean v) { s.adsOnGameScreen = v; }
DRIVER(jboolean, nativeIsAtTopLevelMenu)(JNIEnv *env, jclass c) { return s.topMenu; }

/* AndroidDriverMonitor */
JNIEXPORT jboolean JNICALL Java_com_tortatia_AndroidDriverMonitor_nativeDoesWantWorkingDlg(JNIEnv *env, jclass c) {
	return s.workingDlg;
}

/* AndroidGLRenderer */
RENDERER(jint, nativeRender)(JNIEnv *env, jclass c, jfloat realDT) {
	s.frames++;
	s.time += realDT;
	return 0;
}
RENDERER(void, nativeResize)(JNIEnv *env, jclass c, jint w, jint h) { s.width = w; s.height = h; }
RENDERER(void, nativeInit)(JNIEnv *env, jclass c, jstring path, jint offset, jint length) {
	copyString(env, path, s.path, sizeof(s.path));
	s.offset = offset;
	s.length = length;
	s.initialized = 1;
}
RENDERER(void, nativeResume)(JNIEnv *env, jclass c) { s.resumes++; s.invalidated = 0; }
RENDERER(void, nativePause)(JNIEnv *env, jclass c) { s.pauses++; s.invalidated = 1; }
RENDERER(void, nativeTouchDown)(JNIEnv *env, jclass c, jfloat x, jfloat y, jint id) { addTouch("down", x, y); }
RENDERER(void, nativeTouchUp)(JNIEnv *env, jclass c, jfloat x, jfloat y, jint id) { addTouch("up", x, y); }
RENDERER(void, nativeTouchMove)(JNIEnv *env, jclass c, jfloat x, jfloat y, jint id) { addTouch("move", x, y); }
RENDERER(jboolean, nativeIsInvalidated)(JNIEnv *env, jclass c) { return s.invalidated; }
RENDERER(jboolean, nativeIsSoftwareRenderer)(JNIEnv *env, jclass c) { return s.software; }
RENDERER(jboolean, nativeWantsKeyboardInput)(JNIEnv *env, jclass c) { return s.keyboard; }
RENDERER(void, nativeSetCurrentKBDText)(JNIEnv *env, jclass c, jstring text) {
	copyString(env, text, s.kbdText, sizeof(s.kbdText));
}
RENDERER(void, nativePerformGoBack)(JNIEnv *env, jclass c) { s.goBacks++; }
RENDERER(void, nativeHandleAccel)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z) {
	s.accelEvents++;
	s.accel[0] = x;
	s.accel[1] = y;
	s.accel[2] = z;
}
static void setQuality(int which, jint value, jboolean user) {
	s.quality[which][0] = value;
	s.quality[which][1] = user;
}
RENDERER(void, nativeSetHighQualityRendering)(JNIEnv *env, jclass c, jint v, jboolean u) { setQuality(0, v, u); }
RENDERER(void, nativeSetPostProcessFX)(JNIEnv *env, jclass c, jint v, jboolean u) { setQuality(1, v, u); }
RENDERER(void, nativeTextureFilterQuality)(JNIEnv *env, jclass c, jint v, jboolean u) { setQuality(2, v, u); }
RENDERER(void, nativeSetWantsToSeeAds)(JNIEnv *env, jclass c, jboolean v) { s.wantsAds = v; }
RENDERER(void, nativeSetWantsToChangeAds)(JNIEnv *env, jclass c, jboolean v) { s.wantsChangeAds = v; }
RENDERER(jboolean, nativeDoesWantAdAtBottom)(JNIEnv *env, jclass c) { return s.adAtBottom; }
RENDERER(jboolean, nativeDoesWantToChangeAds)(JNIEnv *env, jclass c) { return s.wantsChangeAds; }
RENDERER(jboolean, nativeDoesWantToSeeAds)(JNIEnv *env, jclass c) { return s.wantsAds; }
RENDERER(jobjectArray, nativeGetSoundsToPlay)(JNIEnv *env, jclass c) {
	jobjectArray names = (*env)->NewObjectArray(env, s.soundCount, (*env)->FindClass(env, "java/lang/String"), NULL);
	for (int i = 0; i < s.soundCount; i++)
		(*env)->SetObjectArrayElement(env, names, i, (*env)->NewStringUTF(env, s.sounds[i]));
	s.soundCount = 0;
	return names;
}

/* stubs.Engine */
CONTROL(void, reset)(JNIEnv *env, jclass c) {
	memset(&s, 0, sizeof(s));
	s.adAtBottom = 1;
}
CONTROL(void, setWantsKeyboardInput)(JNIEnv *env, jclass c, jboolean v) { s.keyboard = v; }
CONTROL(void, setAtTopLevelMenu)(JNIEnv *env, jclass c, jboolean v) { s.topMenu = v; }
CONTROL(void, setWantsAdAtBottom)(JNIEnv *env, jclass c, jboolean v) { s.adAtBottom = v; }
CONTROL(void, setWantsWorkingDlg)(JNIEnv *env, jclass c, jboolean v) { s.workingDlg = v; }
CONTROL(void, setSoftwareRenderer)(JNIEnv *env, jclass c, jboolean v) { s.software = v; }
CONTROL(void, setSoundsToPlay)(JNIEnv *env, jclass c, jobjectArray names) {
	jsize count = (*env)->GetArrayLength(env, names);
	s.soundCount = count < MAX_SOUNDS ? count : MAX_SOUNDS;
	for (int i = 0; i < s.soundCount; i++)
		copyString(env, (jstring)(*env)->GetObjectArrayElement(env, names, i), s.sounds[i], NAME_LEN);
}
CONTROL(jstring, state)(JNIEnv *env, jclass c) {
	char text[4096];
	snprintf(text, sizeof(text),
		"initialized=%d\npath=%s\noffset=%d\nlength=%d\nsize=%dx%d\ninvalidated=%d\n"
		"pauses=%d\nresumes=%d\nframes=%d\ntime=%.3f\ntouches=%s\naccel=%.1f %.1f %.1f\naccelEvents=%d\n"
		"highQuality=%d %d\npostProcessFX=%d %d\ntextureFilter=%d %d\nkbdText=%s\ngoBacks=%d\n"
		"renderPauses=%d\nrenderResumes=%d\nlite=%d\nrelease=%d\nadsEnabled=%d\ndemoText=%s\n"
		"adsOnGameScreen=%d\nwantsAds=%d\nwantsChangeAds=%d\n",
		s.initialized, s.path, s.offset, s.length, s.width, s.height, s.invalidated,
		s.pauses, s.resumes, s.frames, s.time, s.touches, s.accel[0], s.accel[1], s.accel[2], s.accelEvents,
		s.quality[0][0], s.quality[0][1], s.quality[1][0], s.quality[1][1], s.quality[2][0], s.quality[2][1],
		s.kbdText, s.goBacks, s.renderPauses, s.renderResumes, s.lite, s.release, s.adsEnabled, s.demoText,
		s.adsOnGameScreen, s.wantsAds, s.wantsChangeAds);
	return (*env)->NewStringUTF(env, text);
}
