# with-server.sh: runs a command with the stand-in backend (stubs/server/StubServer.java) up on 127.0.0.1:80, :443 and :9000, then stops it.
# Usage (any directory): bash stubs/with-server.sh <command...>  -- the command runs from the repo root; exits with its status.
set -u
cd "$(dirname "${BASH_SOURCE[0]}")/.." || exit 1
STUB=target/stub
mkdir -p "$STUB"

# Self-signed TLS key for the HTTPS listener, and a trust store holding its certificate (-Djavax.net.ssl.trustStore).
if [ ! -f "$STUB/server.p12" ]; then
  rm -f "$STUB/trust.p12"
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=api.live-app.example" \
    -ext SAN=dns:api.live-app.example,dns:api.liveapp.example,dns:api.sample-host.example,dns:api.sample.example,dns:api.sample-app.example,dns:test.share-host.example,dns:localhost \
    -storetype PKCS12 -keystore "$STUB/server.p12" -storepass changeit -keypass changeit >/dev/null 2>&1 \
    || { echo "with-server.sh: keytool -genkeypair failed" >&2; exit 1; }
fi
if [ ! -f "$STUB/trust.p12" ]; then
  keytool -exportcert -alias stub -keystore "$STUB/server.p12" -storetype PKCS12 -storepass changeit -rfc -file "$STUB/server.crt" >/dev/null 2>&1 &&
  keytool -importcert -noprompt -alias stub -file "$STUB/server.crt" -storetype PKCS12 -keystore "$STUB/trust.p12" -storepass changeit >/dev/null 2>&1 \
    || { echo "with-server.sh: making the trust store failed" >&2; exit 1; }
fi

server_pid=""
stop_server() {
  if [ -n "$server_pid" ] && kill -0 "$server_pid" 2>/dev/null; then
    kill "$server_pid" 2>/dev/null
    for _ in $(seq 1 50); do kill -0 "$server_pid" 2>/dev/null || break; sleep 0.1; done
    kill -9 "$server_pid" 2>/dev/null
  fi
}
trap stop_server EXIT
trap 'exit 130' INT TERM

if timeout 2 bash -c 'exec 3<>/dev/tcp/127.0.0.1/80' 2>/dev/null; then
  echo "with-server.sh: port 80 already answers; using the server that is running" >&2
else
  java -Djdk.net.hosts.file=stubs/hosts stubs/server/StubServer.java >"$STUB/server.log" 2>&1 &
  server_pid=$!
  ready=""
  for _ in $(seq 1 600); do
    if grep -q "STUB READY" "$STUB/server.log" 2>/dev/null; then ready=1; break; fi
    kill -0 "$server_pid" 2>/dev/null || break
    sleep 0.1
  done
  if [ -z "$ready" ]; then
    echo "with-server.sh: the stub server did not get ready; its log:" >&2
    cat "$STUB/server.log" >&2
    exit 1
  fi
fi

"$@"
exit $?
