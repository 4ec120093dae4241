#!/usr/bin/env bash
# Starts the stand-in server (stubs/server) and boots the app in Robolectric from SplashActivity
# (src/test/java/com/tordarex/muyi/Launcher.java). Arguments go to Maven, e.g.
#   bash start.sh -Dtap='mynet://Clipboard?Data={"Text":"hi"}&Callback=cb'
set -euo pipefail
cd "$(dirname "$0")"
java stubs/server/Server.java &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 50); do
    (echo > /dev/tcp/localhost/8360) 2>/dev/null && break
    sleep 0.2
done
mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false "$@"
