#!/bin/sh
# Starts the stub server (stubs/java/stubserver) in the background on 127.0.0.1 and prints the
# port it bound. Usage: stubs/run-server.sh [port]   (0 or none = any free port)
# Its pid goes to target/stubserver.pid, its output to target/stubserver.log.
# Stop it with: kill "$(cat target/stubserver.pid)"
# Point the app at it with the system properties StubServer.appProperties(port) lists
# (e.g. -Ddltv.webapp.url=http://127.0.0.1:<port>/webapp/; see the top of StubServer.java).
set -e
port=${1:-0}
cd "$(dirname "$0")/.."
gson=${GSON_JAR:-$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar}
mkdir -p target
classes=target/classes
if [ ! -f "$classes/stubserver/StubServer.class" ]; then
    # not built by Maven yet: compile the two server files on their own
    classes=target/stubserver-classes
    mkdir -p "$classes"
    javac -d "$classes" -cp "$gson" stubs/java/stubserver/*.java
fi
log=target/stubserver.log
: > "$log"
java -cp "$classes:$gson" stubserver.StubServer "$port" >"$log" 2>&1 &
pid=$!
echo "$pid" > target/stubserver.pid
i=0
while [ $i -lt 100 ]; do
    bound=$(sed -n 's/^StubServer listening on port \([0-9]*\).*/\1/p' "$log")
    if [ -n "$bound" ]; then
        echo "$bound"
        exit 0
    fi
    if ! kill -0 "$pid" 2>/dev/null; then
        cat "$log" >&2
        exit 1
    fi
    sleep 0.1
    i=$((i + 1))
done
echo "stub server did not start (see $log)" >&2
exit 1
