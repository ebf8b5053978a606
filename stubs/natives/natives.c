/*
 * Stand-in for the agent's OS layer (the JNI library "natives") for running on Linux.
 *
 * It exports every native method of de.norrotor.lda.natives.*. Where Linux has the thing, it does
 * it: uptime from /proc/uptime, idle time from xprintidle, net disk space from statvfs, archive
 * extraction with tar, the monitoring connection with x11vnc, logoff by ending the calling process,
 * users from session marks, applications from the .desktop files in /usr/share/applications (or $LDA_APPLICATIONS_DIR).
 * Everything else (exam, input, USB, printers, screen saver, PAM and its lists, hooks, UI
 * validation, reboot, shutdown) is only recorded: one line "natives: <Class>.<method>(<args>)" on
 * stderr and a state file in the state folder. It never reboots or shuts the machine down.
 *
 * State folder files (one value per file, overwritten on each call):
 *   exam, input, usb, printers, screensaver   "on" or "off"
 *   pam                                       "enabled" or "disabled"
 *   pam_whitelist, pam_blacklist              the list, one entry per line
 *   hooks                                     "installed" or "uninstalled"
 *   validateUIs                               "<count> <timestamp>"
 *   reboot, shutdown                          "requested <timestamp>"
 *   monitor                                   "<address>:<port>" of the last x11vnc started
 *   sessions/<pid>                            user name of a running user-context process
 *
 * Environment variables:
 *   LDA_STATE_DIR          state folder (default /tmp/lda-natives)
 *   LDA_AGENT_DIR          agent folder (default /opt/lda/agent)
 *   LDA_CONSOLE_DIR        console folder (default /opt/lda/console)
 *   LDA_DEPLOY_AGENT_DIR   deploy-agent folder (default /opt/lda/deploy-agent)
 *   LDA_AGENT_UPDATE_URL   agent update path below the nexus URL (default "agent")
 *   LDA_CONSOLE_UPDATE_URL console update path below the nexus URL (default "console")
 *   LDA_NET_DISK_DIR       folder measured as the net disk (default $HOME)
 *   LDA_APPLICATIONS_DIR   folder of the .desktop files (default /usr/share/applications)
 *   DISPLAY                X display given to x11vnc
 *   HOME, USER, PATH       as usual
 */
#define _GNU_SOURCE
#include <jni.h>

#include <ctype.h>
#include <dirent.h>
#include <errno.h>
#include <fcntl.h>
#include <pwd.h>
#include <signal.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/statvfs.h>
#include <sys/types.h>
#include <sys/wait.h>
#include <time.h>
#include <unistd.h>

#define CLS(name) Java_de_norrotor_lda_natives_##name

/* ---- helpers ---- */

static const char *env_or(const char *name, const char *def)
{
	const char *v = getenv(name);
	return (v && *v) ? v : def;
}

static const char *state_dir(void)
{
	return env_or("LDA_STATE_DIR", "/tmp/lda-natives");
}

/* Creates the folder and its parents. */
static void mkdirs(const char *path)
{
	char buf[4096];
	snprintf(buf, sizeof buf, "%s", path);
	for (char *p = buf + 1; *p; p++) {
		if (*p == '/') {
			*p = '\0';
			mkdir(buf, 0777);
			*p = '/';
		}
	}
	mkdir(buf, 0777);
}

static void timestamp(char *buf, size_t len)
{
	time_t now = time(NULL);
	struct tm tm;
	localtime_r(&now, &tm);
	strftime(buf, len, "%Y-%m-%dT%H:%M:%S%z", &tm);
}

/* Prints "natives: <call>" on stderr. */
static void log_call(const char *fmt, ...)
{
	va_list ap;
	va_start(ap, fmt);
	fputs("natives: ", stderr);
	vfprintf(stderr, fmt, ap);
	fputc('\n', stderr);
	fflush(stderr);
	va_end(ap);
}

/* Overwrites the state file with the formatted text and a newline. */
static void write_state(const char *name, const char *fmt, ...)
{
	char path[4096];
	va_list ap;
	mkdirs(state_dir());
	snprintf(path, sizeof path, "%s/%s", state_dir(), name);
	FILE *f = fopen(path, "w");
	if (!f) {
		fprintf(stderr, "natives: cannot write %s: %s\n", path, strerror(errno));
		return;
	}
	va_start(ap, fmt);
	vfprintf(f, fmt, ap);
	va_end(ap);
	fputc('\n', f);
	fclose(f);
}

/* Writes a '|'-delimited list to the state file, one entry per line. */
static void write_state_list(const char *name, const char *list)
{
	char path[4096];
	mkdirs(state_dir());
	snprintf(path, sizeof path, "%s/%s", state_dir(), name);
	FILE *f = fopen(path, "w");
	if (!f) {
		fprintf(stderr, "natives: cannot write %s: %s\n", path, strerror(errno));
		return;
	}
	const char *p = list;
	while (*p) {
		size_t n = strcspn(p, "|");
		if (n > 0)
			fprintf(f, "%.*s\n", (int) n, p);
		p += n;
		if (*p == '|')
			p++;
	}
	fclose(f);
}

/* Copies a Java string into a malloc'd C string (NULL stays NULL). */
static char *jstr(JNIEnv *env, jstring s)
{
	if (s == NULL)
		return NULL;
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	char *r = strdup(c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return r;
}

/*
 * Runs argv[0] (searched on PATH) with argv. In the foreground it waits and returns the exit
 * status (or -1); in the background it detaches the program (double fork, new session) and
 * returns 0 once it has been executed, -1 if it could not be.
 */
static int run(char *const argv[], int background)
{
	int fds[2];
	if (pipe2(fds, O_CLOEXEC) < 0)
		return -1;
	pid_t pid = fork();
	if (pid < 0) {
		close(fds[0]);
		close(fds[1]);
		return -1;
	}
	if (pid == 0) {
		if (background) {
			setsid();
			if (fork() != 0)
				_exit(0);
		}
		close(fds[0]);
		/* do not hand the JVM's files and sockets to the program */
		close_range(3, ~0U, CLOSE_RANGE_CLOEXEC);
		execvp(argv[0], argv);
		int e = errno;
		ssize_t w = write(fds[1], &e, sizeof e);
		(void) w;
		_exit(127);
	}
	close(fds[1]);
	int e = 0;
	ssize_t n;
	do {
		n = read(fds[0], &e, sizeof e);
	} while (n < 0 && errno == EINTR);
	close(fds[0]);
	int status = 0;
	while (waitpid(pid, &status, 0) < 0 && errno == EINTR)
		;
	if (n > 0) {
		fprintf(stderr, "natives: cannot run %s: %s\n", argv[0], strerror(e));
		return -1;
	}
	if (background)
		return 0;
	return WIFEXITED(status) ? WEXITSTATUS(status) : -1;
}

static const char *user_name(void)
{
	struct passwd *pw = getpwuid(getuid());
	if (pw)
		return pw->pw_name;
	return env_or("USER", "unknown");
}

/* "HOST\user" */
static void qualified_user(char *buf, size_t len, const char *user)
{
	char host[256] = "localhost";
	gethostname(host, sizeof host - 1);
	snprintf(buf, len, "%s\\%s", host, user);
}

/* ---- NativeInit ---- */

JNIEXPORT void JNICALL CLS(NativeInit_initializeContext)(JNIEnv *env, jclass cls, jstring context)
{
	(void) cls;
	char *ctx = jstr(env, context);
	log_call("NativeInit.initializeContext(%s)", ctx ? ctx : "null");
	if (ctx && strcmp(ctx, "USER") == 0) {
		/* mark this process as a user session for User.who */
		char dir[4096];
		snprintf(dir, sizeof dir, "%s/sessions", state_dir());
		mkdirs(dir);
		chmod(dir, 01777);
		char name[64];
		snprintf(name, sizeof name, "sessions/%d", (int) getpid());
		write_state(name, "%s", user_name());
	}
	free(ctx);
}

/* ---- NativeConstants ---- */

/* A constant from the environment, with its default. */
#define CONSTANT(name, var, def) \
	JNIEXPORT jstring JNICALL CLS(name)(JNIEnv *env, jclass cls) \
	{ \
		(void) cls; \
		return (*env)->NewStringUTF(env, env_or(var, def)); \
	}

CONSTANT(NativeConstants_getAgentDir, "LDA_AGENT_DIR", "/opt/lda/agent")

CONSTANT(NativeConstants_getConsoleDir, "LDA_CONSOLE_DIR", "/opt/lda/console")

CONSTANT(NativeConstants_getDeployAgentDir, "LDA_DEPLOY_AGENT_DIR", "/opt/lda/deploy-agent")

/* Updater appends these with API_Traverson.follow, i.e. "<nexus>/" + path. */
CONSTANT(NativeConstants_getAgentUpdateUrl, "LDA_AGENT_UPDATE_URL", "agent")

CONSTANT(NativeConstants_getConsoleUpdateUrl, "LDA_CONSOLE_UPDATE_URL", "console")

/* ---- UpdaterUtils ---- */

JNIEXPORT jboolean JNICALL CLS(UpdaterUtils_isConsoleRunning)(JNIEnv *env, jclass cls)
{
	(void) env;
	(void) cls;
	return JNI_FALSE;
}

JNIEXPORT void JNICALL CLS(UpdaterUtils_extract_1tgz_1to_1dir)(JNIEnv *env, jclass cls,
		jstring archive, jstring dir)
{
	(void) cls;
	char *a = jstr(env, archive);
	char *d = jstr(env, dir);
	log_call("UpdaterUtils.extract_tgz_to_dir(%s, %s)", a, d);
	char *argv[] = { "tar", "-xzf", a, "-C", d, NULL };
	int rc = run(argv, 0);
	if (rc != 0)
		fprintf(stderr, "natives: tar -xzf %s -C %s failed (%d)\n", a, d, rc);
	free(a);
	free(d);
}

/* Updater runs this with Runtime.exec; it ends this agent process. */
JNIEXPORT jstring JNICALL CLS(UpdaterUtils_getServiceRestartCmd)(JNIEnv *env, jclass cls)
{
	(void) cls;
	char cmd[64];
	snprintf(cmd, sizeof cmd, "kill %d", (int) getpid());
	return (*env)->NewStringUTF(env, cmd);
}

/* ---- User ---- */

JNIEXPORT jstring JNICALL CLS(User_whoami)(JNIEnv *env, jclass cls)
{
	(void) cls;
	char buf[512];
	qualified_user(buf, sizeof buf, user_name());
	return (*env)->NewStringUTF(env, buf);
}

/* The users of live session marks, each once, as "HOST\user". */
JNIEXPORT jobjectArray JNICALL CLS(User_who)(JNIEnv *env, jclass cls)
{
	(void) cls;
	char dir[4096];
	char users[256][256];
	int count = 0;
	snprintf(dir, sizeof dir, "%s/sessions", state_dir());
	DIR *d = opendir(dir);
	if (d) {
		struct dirent *de;
		while ((de = readdir(d)) != NULL) {
			char *end;
			long pid = strtol(de->d_name, &end, 10);
			if (*de->d_name == '\0' || *end != '\0' || pid <= 0)
				continue;
			char path[8192];
			snprintf(path, sizeof path, "%s/%s", dir, de->d_name);
			if (kill((pid_t) pid, 0) < 0 && errno == ESRCH) {
				unlink(path);
				continue;
			}
			FILE *f = fopen(path, "r");
			if (!f)
				continue;
			char name[200] = "";
			if (fgets(name, sizeof name, f))
				name[strcspn(name, "\r\n")] = '\0';
			fclose(f);
			if (!*name)
				continue;
			char q[256];
			qualified_user(q, sizeof q, name);
			int seen = 0;
			for (int i = 0; i < count; i++)
				seen |= strcmp(users[i], q) == 0;
			if (!seen && count < 256)
				strcpy(users[count++], q);
		}
		closedir(d);
	}
	jclass strCls = (*env)->FindClass(env, "java/lang/String");
	jobjectArray arr = (*env)->NewObjectArray(env, count, strCls, NULL);
	for (int i = 0; i < count; i++) {
		jstring s = (*env)->NewStringUTF(env, users[i]);
		(*env)->SetObjectArrayElement(env, arr, i, s);
		(*env)->DeleteLocalRef(env, s);
	}
	return arr;
}

/* ---- Power ---- */

/* Seconds since boot. */
JNIEXPORT jlong JNICALL CLS(Power_uptime)(JNIEnv *env, jclass cls)
{
	(void) env;
	(void) cls;
	double up = 0;
	FILE *f = fopen("/proc/uptime", "r");
	if (f) {
		if (fscanf(f, "%lf", &up) != 1)
			up = 0;
		fclose(f);
	}
	return (jlong) up;
}

/* Seconds the X session has been idle (xprintidle reports milliseconds), 0 without xprintidle. */
JNIEXPORT jlong JNICALL CLS(Power_idletime)(JNIEnv *env, jclass cls)
{
	(void) env;
	(void) cls;
	long long ms = 0;
	FILE *p = popen("command -v xprintidle >/dev/null 2>&1 && xprintidle 2>/dev/null", "r");
	if (p) {
		if (fscanf(p, "%lld", &ms) != 1)
			ms = 0;
		pclose(p);
	}
	return (jlong) (ms / 1000);
}

/* Ends the calling (user-context) process. */
JNIEXPORT jboolean JNICALL CLS(Power_logoff)(JNIEnv *env, jclass cls)
{
	(void) env;
	(void) cls;
	log_call("Power.logoff()");
	return kill(getpid(), SIGTERM) == 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL CLS(Power_reboot)(JNIEnv *env, jclass cls)
{
	(void) env;
	(void) cls;
	char ts[64];
	timestamp(ts, sizeof ts);
	log_call("Power.reboot()");
	write_state("reboot", "requested %s", ts);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL CLS(Power_shutdown)(JNIEnv *env, jclass cls)
{
	(void) env;
	(void) cls;
	char ts[64];
	timestamp(ts, sizeof ts);
	log_call("Power.shutdown()");
	write_state("shutdown", "requested %s", ts);
	return JNI_TRUE;
}

/* ---- switches that are only recorded ---- */

JNIEXPORT void JNICALL CLS(Exam_examOn)(JNIEnv *env, jclass cls)
{
	(void) env;
	(void) cls;
	log_call("Exam.examOn()");
	write_state("exam", "on");
}

JNIEXPORT void JNICALL CLS(Exam_examOff)(JNIEnv *env, jclass cls)
{
	(void) env;
	(void) cls;
	log_call("Exam.examOff()");
	write_state("exam", "off");
}

JNIEXPORT jboolean JNICALL CLS(Input_inputOn)(JNIEnv *env, jclass cls, jstring device)
{
	(void) cls;
	char *d = jstr(env, device);
	log_call("Input.inputOn(%s)", d ? d : "null");
	write_state("input", "on");
	free(d);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL CLS(Input_inputOff)(JNIEnv *env, jclass cls, jstring device)
{
	(void) cls;
	char *d = jstr(env, device);
	log_call("Input.inputOff(%s)", d ? d : "null");
	write_state("input", "off");
	free(d);
	return JNI_TRUE;
}

/* A switch without arguments: recorded on stderr and in its state file. */
#define SWITCH(name, call, file, value) \
	JNIEXPORT jboolean JNICALL CLS(name)(JNIEnv *env, jclass cls) \
	{ \
		(void) env; \
		(void) cls; \
		log_call(call); \
		write_state(file, value); \
		return JNI_TRUE; \
	}

SWITCH(USB_usbOn, "USB.usbOn()", "usb", "on")

SWITCH(USB_usbOff, "USB.usbOff()", "usb", "off")

SWITCH(Printer_enablePrinters, "Printer.enablePrinters()", "printers", "on")

SWITCH(Printer_disablePrinters, "Printer.disablePrinters()", "printers", "off")

SWITCH(ScreenSaver_screenSaverOn, "ScreenSaver.screenSaverOn()", "screensaver", "on")

SWITCH(ScreenSaver_screenSaverOff, "ScreenSaver.screenSaverOff()", "screensaver", "off")

SWITCH(ProgramAccessManager_enablePAM, "ProgramAccessManager.enablePAM()", "pam", "enabled")

SWITCH(ProgramAccessManager_disablePAM, "ProgramAccessManager.disablePAM()", "pam", "disabled")

/* The list arrives as Prefixes.toString(): entries each followed by '|'. */
JNIEXPORT jboolean JNICALL CLS(ProgramAccessManager_updateWhiteList)(JNIEnv *env, jclass cls,
		jstring list)
{
	(void) cls;
	char *l = jstr(env, list);
	log_call("ProgramAccessManager.updateWhiteList(%s)", l ? l : "null");
	write_state_list("pam_whitelist", l ? l : "");
	free(l);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL CLS(ProgramAccessManager_updateBlackList)(JNIEnv *env, jclass cls,
		jstring list)
{
	(void) cls;
	char *l = jstr(env, list);
	log_call("ProgramAccessManager.updateBlackList(%s)", l ? l : "null");
	write_state_list("pam_blacklist", l ? l : "");
	free(l);
	return JNI_TRUE;
}

JNIEXPORT jstring JNICALL CLS(ProgramAccessManager_toNativePath)(JNIEnv *env, jclass cls,
		jstring path)
{
	(void) env;
	(void) cls;
	return path;
}

SWITCH(Process_installHooks, "Process.installHooks()", "hooks", "installed")

SWITCH(Process_uninstallHooks, "Process.uninstallHooks()", "hooks", "uninstalled")

JNIEXPORT void JNICALL CLS(Process_validateUIs)(JNIEnv *env, jclass cls)
{
	(void) env;
	(void) cls;
	char path[4096];
	long count = 0;
	snprintf(path, sizeof path, "%s/validateUIs", state_dir());
	FILE *f = fopen(path, "r");
	if (f) {
		if (fscanf(f, "%ld", &count) != 1)
			count = 0;
		fclose(f);
	}
	char ts[64];
	timestamp(ts, sizeof ts);
	log_call("Process.validateUIs()");
	write_state("validateUIs", "%ld %s", count + 1, ts);
}

/*
 * Runs the command with /bin/sh in the background as the given user ("DOMAIN\user" or "user"):
 * directly when that is this process's user, through runuser when running as root, otherwise
 * it is only recorded.
 */
JNIEXPORT void JNICALL CLS(Process_runAs)(JNIEnv *env, jclass cls, jstring user, jstring password,
		jstring command)
{
	(void) cls;
	(void) password;
	char *u = jstr(env, user);
	char *c = jstr(env, command);
	log_call("Process.runAs(%s, ***, %s)", u ? u : "null", c ? c : "null");
	const char *name = u ? u : user_name();
	const char *bs = strrchr(name, '\\');
	if (bs)
		name = bs + 1;
	if (c && strcmp(name, user_name()) == 0) {
		char *argv[] = { "/bin/sh", "-c", c, NULL };
		run(argv, 1);
	} else if (c && getuid() == 0) {
		char *argv[] = { "runuser", "-u", (char *) name, "--", "/bin/sh", "-c", c, NULL };
		run(argv, 1);
	} else {
		fprintf(stderr, "natives: cannot run as %s from user %s\n", name, user_name());
	}
	free(u);
	free(c);
}

/* ---- Monitor ---- */

/*
 * Starts x11vnc on $DISPLAY in the background, connecting out once to address:port with RFB 3.3,
 * no password and no listening port; it exits when the viewer disconnects.
 */
JNIEXPORT jboolean JNICALL CLS(Monitor_connect)(JNIEnv *env, jclass cls, jstring address, jint port)
{
	(void) cls;
	char *a = jstr(env, address);
	log_call("Monitor.connect(%s, %d)", a, (int) port);
	char target[512];
	snprintf(target, sizeof target, "%s:%d", a, (int) port);
	const char *display = getenv("DISPLAY");
	char *argv[] = { "x11vnc", "-connect_or_exit", target, "-rfbport", "0", "-once",
		"-rfbversion", "3.3", "-nopw", "-norc", "-quiet", "-display", (char *) display, NULL };
	if (!display || !*display)
		argv[11] = NULL;
	int rc = run(argv, 1);
	if (rc == 0)
		write_state("monitor", "%s", target);
	free(a);
	return rc == 0 ? JNI_TRUE : JNI_FALSE;
}

/* ---- Disk ---- */

/* Space of $LDA_NET_DISK_DIR (default $HOME) in bytes; -1 values when it cannot be read. */
JNIEXPORT jobject JNICALL CLS(Disk_getNetDiskSpace)(JNIEnv *env, jclass cls)
{
	(void) cls;
	const char *dir = env_or("LDA_NET_DISK_DIR", env_or("HOME", "/"));
	jclass infoCls = (*env)->FindClass(env, "de/norrotor/lda/domain/DiskSpaceInfo");
	if (!infoCls)
		return NULL;
	jmethodID ctor = (*env)->GetMethodID(env, infoCls, "<init>", "()V");
	jmethodID setName = (*env)->GetMethodID(env, infoCls, "setName", "(Ljava/lang/String;)V");
	jmethodID setFree = (*env)->GetMethodID(env, infoCls, "setFree", "(J)V");
	jmethodID setTotal = (*env)->GetMethodID(env, infoCls, "setTotal", "(J)V");
	jobject info = (*env)->NewObject(env, infoCls, ctor);
	jstring name = (*env)->NewStringUTF(env, dir);
	(*env)->CallVoidMethod(env, info, setName, name);
	struct statvfs st;
	if (statvfs(dir, &st) == 0) {
		(*env)->CallVoidMethod(env, info, setFree, (jlong) st.f_bavail * (jlong) st.f_frsize);
		(*env)->CallVoidMethod(env, info, setTotal, (jlong) st.f_blocks * (jlong) st.f_frsize);
	}
	return info;
}

/* ---- Applications ---- */

/* Full path of a program name found on PATH; the name itself if not found. */
static void resolve_program(const char *prog, char *out, size_t len)
{
	snprintf(out, len, "%s", prog);
	if (strchr(prog, '/'))
		return;
	char *path = strdup(env_or("PATH", "/usr/bin:/bin"));
	for (char *save, *d = strtok_r(path, ":", &save); d; d = strtok_r(NULL, ":", &save)) {
		char cand[4096];
		snprintf(cand, sizeof cand, "%s/%s", d, prog);
		if (access(cand, X_OK) == 0) {
			snprintf(out, len, "%s", cand);
			break;
		}
	}
	free(path);
}

/*
 * Splits a desktop Exec value into the program (possibly quoted) and its arguments without the
 * %-field codes.
 */
static void split_exec(const char *exec, char *prog, size_t plen, char *args, size_t alen)
{
	const char *p = exec;
	size_t n = 0;
	while (isspace((unsigned char) *p))
		p++;
	if (*p == '"') {
		p++;
		while (*p && *p != '"' && n + 1 < plen)
			prog[n++] = *p++;
		if (*p == '"')
			p++;
	} else {
		while (*p && !isspace((unsigned char) *p) && n + 1 < plen)
			prog[n++] = *p++;
	}
	prog[n] = '\0';
	args[0] = '\0';
	size_t used = 0;
	while (*p) {
		while (isspace((unsigned char) *p))
			p++;
		const char *start = p;
		while (*p && !isspace((unsigned char) *p))
			p++;
		size_t tl = (size_t) (p - start);
		if (tl == 0 || *start == '%')
			continue;
		if (used + tl + 2 < alen) {
			args[used++] = ' ';
			memcpy(args + used, start, tl);
			used += tl;
			args[used] = '\0';
		}
	}
}

/* Fills the map through ApplicationMap.put(name, displayPath, parameters, workingDir, icon, 0). */
JNIEXPORT void JNICALL CLS(Applications_fillApplicationMap)(JNIEnv *env, jclass cls, jobject map)
{
	(void) cls;
	jclass mapCls = (*env)->GetObjectClass(env, map);
	jmethodID put = (*env)->GetMethodID(env, mapCls, "put",
		"(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;I)V");
	if (!put)
		return;
	const char *appdir = env_or("LDA_APPLICATIONS_DIR", "/usr/share/applications");
	DIR *d = opendir(appdir);
	if (!d)
		return;
	struct dirent *de;
	while ((de = readdir(d)) != NULL) {
		size_t nl = strlen(de->d_name);
		if (nl < 9 || strcmp(de->d_name + nl - 8, ".desktop") != 0)
			continue;
		char path[4096];
		snprintf(path, sizeof path, "%s/%s", appdir, de->d_name);
		FILE *f = fopen(path, "r");
		if (!f)
			continue;
		char line[4096], name[4096] = "", exec[4096] = "", wd[4096] = "", icon[4096] = "";
		int inEntry = 0;
		while (fgets(line, sizeof line, f)) {
			line[strcspn(line, "\r\n")] = '\0';
			if (line[0] == '[') {
				inEntry = strcmp(line, "[Desktop Entry]") == 0;
				continue;
			}
			if (!inEntry)
				continue;
			if (strncmp(line, "Name=", 5) == 0)
				snprintf(name, sizeof name, "%s", line + 5);
			else if (strncmp(line, "Exec=", 5) == 0)
				snprintf(exec, sizeof exec, "%s", line + 5);
			else if (strncmp(line, "Path=", 5) == 0)
				snprintf(wd, sizeof wd, "%s", line + 5);
			else if (strncmp(line, "Icon=", 5) == 0)
				snprintf(icon, sizeof icon, "%s", line + 5);
		}
		fclose(f);
		if (!*name || !*exec)
			continue;
		char prog[4096], args[4096], full[4096];
		split_exec(exec, prog, sizeof prog, args, sizeof args);
		if (!*prog)
			continue;
		resolve_program(prog, full, sizeof full);
		jstring jn = (*env)->NewStringUTF(env, name);
		jstring jp = (*env)->NewStringUTF(env, full);
		jstring ja = (*env)->NewStringUTF(env, args);
		jstring jw = (*env)->NewStringUTF(env, wd);
		jstring ji = (*env)->NewStringUTF(env, icon);
		(*env)->CallVoidMethod(env, map, put, jn, jp, ja, jw, ji, (jint) 0);
		(*env)->DeleteLocalRef(env, jn);
		(*env)->DeleteLocalRef(env, jp);
		(*env)->DeleteLocalRef(env, ja);
		(*env)->DeleteLocalRef(env, jw);
		(*env)->DeleteLocalRef(env, ji);
		if ((*env)->ExceptionCheck(env))
			break;
	}
	closedir(d);
}
