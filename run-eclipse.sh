#!/bin/bash
# Builds the plug-in, assembles an Eclipse 4.26 IDE from Debian's packages and a few Maven Central jars
# (host/pom.xml), installs the plug-in and starts the IDE.
#   ./run-eclipse.sh WORKSPACE     the IDE (org.eclipse.ui.ide.workbench) on the workspace folder WORKSPACE
#   ./run-eclipse.sh --tests       the tests (src/test/java) inside the IDE, on a fresh workspace
#                                  (TEST_PATTERN=Name*Test.class runs only some)
# Uses $DISPLAY when set, else starts its own Xvfb.
set -e
cd "$(dirname "$0")"
TESTS=
if [ "$1" = "--tests" ]; then TESTS=1; WORKSPACE=target/test-workspace; else WORKSPACE="${1:?usage: $0 WORKSPACE | --tests}"; fi

mvn -q -B package
HOST=target/host
rm -rf "$HOST" && mkdir -p "$HOST/jars" "$HOST/configuration"
mvn -q -B -f host/pom.xml dependency:copy-dependencies -DoutputDirectory="$PWD/$HOST/jars"

PLUGINS=/usr/lib/eclipse/plugins
bundles=()
for jar in "$PLUGINS"/*.jar; do
	case "$(basename "$jar")" in
		org.eclipse.osgi_*|org.eclipse.equinox.launcher_*|org.eclipse.osgi.services_*) ;;
		org.eclipse.equinox.common_*|org.eclipse.equinox.event_*) bundles+=("reference:file:$jar@2:start") ;;
		org.eclipse.core.runtime_*) bundles+=("reference:file:$jar@start") ;;
		*) bundles+=("reference:file:$jar") ;;
	esac
done
for name in atinject-jsr330-api geronimo-annotation-1.3-spec icu4j xml-apis-ext batik-css batik-util batik-i18n batik-gui-util commons-jxpath \
		org.sat4j.core org.sat4j.pb; do
	bundles+=("reference:file:/usr/share/java/$name.jar")
done
for jar in "$PWD/$HOST"/jars/*.jar; do
	case "$(basename "$jar")" in
		org.apache.felix.scr-*) bundles+=("reference:file:$jar@2:start") ;;
		*) bundles+=("reference:file:$jar") ;;
	esac
done
bundles+=("reference:file:$PWD/target/ch.dalbenex.environment-6.1.0.jar")
[ -n "$TESTS" ] && bundles+=("reference:file:$PWD/target/ch.dalbenex.environment-6.1.0-tests.jar")
{
	echo "osgi.bundles=$(IFS=,; echo "${bundles[*]}")"
	echo "osgi.bundles.defaultStartLevel=4"
	echo "eclipse.buildId=4.26.0" # what an Eclipse download's config.ini names; the error reports print it
	if [ -n "$TESTS" ]; then echo "eclipse.application=ch.dalbenex.environment.tests.app"; else echo "eclipse.application=org.eclipse.ui.ide.workbench"; fi
} > "$HOST/configuration/config.ini"

if [ -z "$DISPLAY" ]; then
	Xvfb -displayfd 3 -screen 0 1280x1024x24 3>"$HOST/display" >/dev/null 2>&1 &
	XVFB=$!
	trap 'kill $XVFB 2>/dev/null' EXIT
	while [ ! -s "$HOST/display" ]; do sleep 0.2; done
	export DISPLAY=":$(cat "$HOST/display")"
fi

run() { java -jar "$PLUGINS"/org.eclipse.equinox.launcher_*.jar -install /usr/lib/eclipse -configuration "$HOST/configuration" -data "$WORKSPACE" -consoleLog -nosplash "$@"; }
# the workbench's browser support opens pages in the internal browser (org.eclipse.ui.browser defaults to external)
browser() { local d="$WORKSPACE/.metadata/.plugins/org.eclipse.core.runtime/.settings"
	[ -e "$d/org.eclipse.ui.browser.prefs" ] || { mkdir -p "$d" && echo "browser-choice=0" > "$d/org.eclipse.ui.browser.prefs"; }; }
if [ -z "$TESTS" ]; then browser; run; exit; fi

rm -rf "$WORKSPACE"
browser
run | tee target/test-output.txt
# the runner prints "N passed, N failed" when all tests ran
summary=$(grep -E '^[0-9]+ passed, [0-9]+ failed$' target/test-output.txt | tail -1)
[ -n "$summary" ] || { echo "the tests did not run to the end"; exit 1; }
[ "$(echo "$summary" | cut -d' ' -f3)" = "0" ]
