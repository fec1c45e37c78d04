#!/usr/bin/env bash
# Starts the backend stand-in (stubs/backend/Backend.java) on 127.0.0.1:${1:-8089} in the background,
# unless one already answers there, and waits until it listens.
port=${1:-8089}
cd "$(dirname "$0")/../.."
if ! (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null; then
  # zxing core, the app's own version (pom.xml), draws the group QR codes; Maven fetches it when missing
  zxing=$(grep -A2 '<groupId>com.google.zxing</groupId>' pom.xml | sed -n 's:.*<version>\(.*\)</version>.*:\1:p')
  jar=~/.m2/repository/com/google/zxing/core/$zxing/core-$zxing.jar
  [ -f "$jar" ] || mvn -B -q dependency:get -Dartifact=com.google.zxing:core:$zxing >&2
  nohup java -cp "$jar" stubs/backend/Backend.java "$port" > /tmp/evmerio-backend.log 2>&1 &
  for _ in $(seq 1 60); do
    (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null && exit 0
    sleep 1
  done
  echo "backend stand-in did not start:" >&2; cat /tmp/evmerio-backend.log >&2; exit 1
fi
