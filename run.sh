#!/usr/bin/env bash
# Builds the game, starts the score server stand-in (stubs/backend) on 127.0.0.1 and the game
# in MicroEmulator's window, with its HTTP requests sent to that server.
set -e
cd "$(dirname "$0")"
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=runtime
CP="target/classes:$(cat target/classpath.txt)"
PORT=${PORT:-8060}
java -cp "$CP" backend.ScoreServer "$PORT" &
SERVER=$!
trap 'kill $SERVER' EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -cp "$CP" org.microemu.app.Main \
    --appclassloader system --resizableDevice 176 208 unnamed.supertonicMan60
