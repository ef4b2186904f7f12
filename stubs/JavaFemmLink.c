/*
 * Stand-in for the Windows bridge JavaFemmLink.dll and for FEMM behind it, so that JFemm runs on
 * this machine. It is not FEMM: it solves nothing and runs no Lua. It logs every call, one line
 * each, on standard output or appended to the file named by FEMM_LOG, and answers each command in
 * the form that CallFemm and STR2DBL read:
 * - a command that is not one call name(...) gets "error: not a call: <command>";
 * - otherwise the numbers among its comma-separated arguments, as sent: "[ 0.5 1.0E-4 ]";
 * - numbers that follow a quoted first argument are remembered under that name, and a call whose
 *   only argument is that quoted name answers with them;
 * - with no numbers to answer with, the reply is empty.
 * The build compiles it onto the test classpath as sgtr/jpl/JavaFemmLink.dll.
 */
#include <ctype.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define BUFF 512
#define NAMES 64

static char names[NAMES][BUFF];
static char values[NAMES][BUFF];
static int count = 0;

static void femmlog(const char *line)
{
	const char *path = getenv("FEMM_LOG");
	FILE *f = path ? fopen(path, "a") : stdout;
	if (!f)
		return;
	fprintf(f, "%s\n", line);
	fflush(f);
	if (f != stdout)
		fclose(f);
}

/* Strips the blanks around s in place. */
static char *trim(char *s)
{
	char *e = s + strlen(s);
	while (isspace((unsigned char)*s))
		s++;
	while (e > s && isspace((unsigned char)e[-1]))
		*--e = '\0';
	return s;
}

static int isnumber(const char *s)
{
	char *end;
	if (!*s)
		return 0;
	strtod(s, &end);
	return *end == '\0';
}

/* The slot remembered under name, or -1. */
static int find(const char *name)
{
	int i;
	for (i = 0; i < count; i++)
		if (strcmp(names[i], name) == 0)
			return i;
	return -1;
}

void openfemm(char *outbuff)
{
	femmlog("openfemm");
	outbuff[0] = '\0';
}

void call2femm(const char *inbuff, char *outbuff)
{
	char cmd[BUFF], nums[BUFF] = "", name[BUFF] = "";
	char *args, *arg, *close;
	const char *p = inbuff;
	int nargs = 0, slot;

	femmlog(inbuff);
	outbuff[0] = '\0';
	while (isalnum((unsigned char)*p) || *p == '_')
		p++;
	close = strrchr(inbuff, ')');
	if (p == inbuff || *p != '(' || !close || close[1] != '\0') {
		snprintf(outbuff, BUFF, "error: not a call: %s", inbuff);
		return;
	}
	snprintf(cmd, BUFF, "%.*s", (int)(close - p - 1), p + 1);
	for (args = cmd; (arg = strsep(&args, ",")) != NULL; nargs++) {
		arg = trim(arg);
		if (nargs == 0 && strlen(arg) >= 2 && arg[0] == '\'' && arg[strlen(arg) - 1] == '\'')
			snprintf(name, BUFF, "%.*s", (int)strlen(arg) - 2, arg + 1);
		else if (isnumber(arg) && strlen(nums) + strlen(arg) + 2 < BUFF - 4)
			strcat(strcat(nums, " "), arg);
	}
	if (*name && *nums) {
		slot = find(name);
		if (slot < 0 && count < NAMES)
			slot = count++;
		if (slot >= 0) {
			strcpy(names[slot], name);
			strcpy(values[slot], nums);
		}
	} else if (*name && nargs == 1 && (slot = find(name)) >= 0)
		strcpy(nums, values[slot]);
	if (*nums)
		snprintf(outbuff, BUFF, "[%s ]", nums);
}

void closefemm(void)
{
	femmlog("closefemm");
}
