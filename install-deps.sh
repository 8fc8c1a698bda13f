#!/bin/bash
# Installs the Debian packages of the Eclipse 4.26 host (run as root; see ../shared/eclipse-host.md).
set -e
apt-get update -qq
DEBIAN_FRONTEND=noninteractive apt-get install -y -qq \
	libeclipse-ui-ide-application-java libeclipse-jdt-ui-java libequinox-launcher-java \
	libeclipse-ltk-core-refactoring-java libeclipse-team-core-java libeclipse-ui-navigator-resources-java \
	libequinox-event-java libeclipse-osgi-compatibility-state-java libbatik-java libcommons-jxpath-java \
	libxmlgraphics-commons-java libgtk-3-0 libwebkit2gtk-4.1-0 xvfb maven \
	libequinox-p2-director-java libequinox-p2-director-app-java libequinox-p2-repository-tools-java \
	libequinox-p2-garbagecollector-java libequinox-p2-touchpoint-eclipse-java libequinox-p2-publisher-java \
	libequinox-p2-publisher-eclipse-java libequinox-frameworkadmin-java libequinox-simpleconfigurator-manipulator-java sat4j >/dev/null
