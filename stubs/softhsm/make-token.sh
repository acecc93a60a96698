#!/usr/bin/env bash
# Stand-in for the USB crypto token: makes a SoftHSM2 token in a folder of its own.
# Usage: make-token.sh DIR [PIN]   (then: export SOFTHSM2_CONF=DIR/softhsm2.conf)
# The token "dsc" holds two user RSA keys with their certificates (id 01 good, id 02 revoked
# at the CA) and the sub-CA and root CA certificates, so each user chain has three certificates.
# Every certificate has an http CRL distribution point; the OCSP AIA URLs point at this machine
# (ocsp-responders.sh answers them: port 55181 for the sub CA's certificates, 55182 for the root's).
set -euo pipefail
DIR=$(mkdir -p "$1" && cd "$1" && pwd)
PIN=${2:-1234}
[ -f "$DIR/done" ] && exit 0
cd "$DIR"
rm -rf tokens ca && mkdir -p tokens ca/root ca/sub
printf 'directories.tokendir = %s/tokens\nobjectstore.backend = file\nlog.level = ERROR\n' "$DIR" > softhsm2.conf
export SOFTHSM2_CONF="$DIR/softhsm2.conf"

ext() { # name ocspPort crlName ca(true/false)
  cat > "ca/$1.ext" <<EXT
basicConstraints=critical,CA:$4
keyUsage=critical,$( [ "$4" = true ] && echo keyCertSign,cRLSign,digitalSignature || echo digitalSignature,nonRepudiation )
crlDistributionPoints=URI:http://127.0.0.1:55180/$3.crl
$( [ -n "$2" ] && echo "authorityInfoAccess=OCSP;URI:http://127.0.0.1:$2" )
subjectKeyIdentifier=hash
EXT
}
for c in root sub; do
  touch ca/$c/index.txt
  printf 'dir = %s/ca/%s\n[ca]\ndefault_ca=c\n[c]\ndatabase=$dir/index.txt\nnew_certs_dir=$dir\nserial=$dir/serial\ndefault_md=sha256\npolicy=p\ndefault_days=3650\nunique_subject=no\ncopy_extensions=none\n[p]\ncommonName=supplied\n' "$DIR" "$c" > ca/$c/ca.cnf
done
echo 1000 > ca/root/serial; echo 2000 > ca/sub/serial

ext root "" root true
openssl req -x509 -newkey rsa:2048 -nodes -keyout ca/root/key.pem -out ca/root/cert.pem -days 3650 \
  -subj "/C=IN/O=Test CA/CN=Test Root CA" -extensions v3 -config <(printf '[req]\ndistinguished_name=d\n[d]\n[v3]\n'; cat ca/root.ext) 2>/dev/null
ext sub 55182 root true
openssl req -newkey rsa:2048 -nodes -keyout ca/sub/key.pem -out ca/sub.csr -subj "/C=IN/O=Test CA/CN=Test Sub CA" 2>/dev/null
openssl ca -batch -config ca/root/ca.cnf -cert ca/root/cert.pem -keyfile ca/root/key.pem -in ca/sub.csr -out ca/sub/cert.pem -extfile ca/sub.ext -notext 2>/dev/null
ext user 55181 sub false
for u in good revoked; do
  openssl req -newkey rsa:2048 -nodes -keyout ca/$u-key.pem -out ca/$u.csr -subj "/C=IN/O=Test Office/CN=Test Signer ${u^}" 2>/dev/null
  openssl ca -batch -config ca/sub/ca.cnf -cert ca/sub/cert.pem -keyfile ca/sub/key.pem -in ca/$u.csr -out ca/$u-cert.pem -extfile ca/user.ext -notext 2>/dev/null
done
openssl ca -config ca/sub/ca.cnf -cert ca/sub/cert.pem -keyfile ca/sub/key.pem -revoke ca/revoked-cert.pem 2>/dev/null

softhsm2-util --init-token --free --label dsc --so-pin 12345678 --pin "$PIN" >/dev/null
P11="pkcs11-tool --module ${SOFTHSM2_LIB:-/usr/lib/softhsm/libsofthsm2.so} --token-label dsc --login --pin $PIN"
put() { # pem type id label
  if [ "$2" = cert ]; then openssl x509 -in "$1" -outform DER -out obj.der; else openssl pkey -in "$1" -outform DER -out obj.der; fi
  $P11 --write-object obj.der --type "$2" --id "$3" --label "$4" >/dev/null 2>&1
}
put ca/good-key.pem privkey 01 good; put ca/good-cert.pem cert 01 good
put ca/revoked-key.pem privkey 02 revoked; put ca/revoked-cert.pem cert 02 revoked
put ca/sub/cert.pem cert 03 subca; put ca/root/cert.pem cert 04 rootca
rm -f obj.der
touch done
echo "token dsc ready in $DIR (PIN $PIN)"
