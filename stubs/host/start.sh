#!/usr/bin/env bash
# Starts the game client in its host (stubs/host/GameHost.java): reads the game's calls from
# standard input and prints the answers and what the game receives. Run from the repository root.
set -e
mvn -B -q -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/host-classpath.txt -Dmdep.includeScope=test
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED \
  -cp "target/test-classes:target/classes:$(cat target/host-classpath.txt)" org.junit.runner.JUnitCore com.rendario.host.GameHost
