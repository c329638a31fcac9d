#!/usr/bin/env bash
# Starts the stand-ins for the company's servers on this machine, runs the given command, stops them:
#   stubs/HrServer.java   - the HR web service (JSON over HTTP) on 127.0.0.1:8089
#   stubs/ChatServer.java - the chat server (XMPP) on 127.0.0.1:5222; its truststore goes to target/chat-tls
# Both read stubs/data.json. Usage: bash stubs/with-stand-ins.sh <command...>
set -euo pipefail
cd "$(dirname "$0")/.."
gson="$HOME/.m2/repository/com/google/code/gson/gson/2.8.5/gson-2.8.5.jar"
[ -f "$gson" ] || mvn -B -q dependency:get -Dartifact=com.google.code.gson:gson:2.8.5
mkdir -p target
pids=()
trap 'kill "${pids[@]}" 2>/dev/null || true' EXIT
for server in HrServer ChatServer; do
  java -cp "$gson" "stubs/$server.java" > "target/$server.log" 2>&1 &
  pids+=($!)
done
for server in HrServer ChatServer; do
  for _ in $(seq 1 120); do
    grep -q "ready" "target/$server.log" && break
    sleep 0.5
  done
  grep -q "ready" "target/$server.log" || { echo "$server did not start:"; cat "target/$server.log"; exit 1; }
done
"$@"
