#!/usr/bin/env bash
# Stand-in for the CAs' OCSP responders: openssl ocsp on 127.0.0.1, answering from the test CAs'
# index files made by make-token.sh (port 55181: certificates of the sub CA, signed by the sub CA;
# port 55182: the sub CA's own certificate, signed by the root CA, as the program checks each
# certificate against its issuer). Usage: ocsp-responders.sh DIR start|stop
set -euo pipefail
DIR=$(cd "$1" && pwd)
case "$2" in
start)
  for spec in "sub 55181" "root 55182"; do
    set -- $spec
    openssl ocsp -port $2 -index "$DIR/ca/$1/index.txt" -CA "$DIR/ca/$1/cert.pem" \
      -rsigner "$DIR/ca/$1/cert.pem" -rkey "$DIR/ca/$1/key.pem" -ndays 1 >/dev/null 2>&1 &
    echo $! > "$DIR/ocsp-$1.pid"
  done
  sleep 1 ;;
stop)
  for c in sub root; do [ -f "$DIR/ocsp-$c.pid" ] && kill "$(cat "$DIR/ocsp-$c.pid")" 2>/dev/null; rm -f "$DIR/ocsp-$c.pid"; done; true ;;
esac
