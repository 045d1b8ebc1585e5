#!/usr/bin/env bash
# Setting that points the code's server host names at this machine (generate-test-resources): collects every
# *.example host that the code and resources name, writes target/stub-hosts for -Djdk.net.hosts.file (all of
# them at one loopback address of this machine), and makes with keytool a certificate for those hosts: target/stub-server.p12 (the
# stand-in server's key) and target/stub-trust.p12 (the test JVM's -Djavax.net.ssl.trustStore).
set -e
cd "$(dirname "$0")/.."
t=target
mkdir -p "$t"
# The hosts go to a loopback address of this checkout (127.a.b.c from a checksum of its path), so that several
# checkouts on one machine can run their tests, each with its own server on ports 80/443, at the same time.
sum=$(pwd | cksum | cut -d' ' -f1)
addr=127.$(( (sum >> 16) % 256 )).$(( (sum >> 8) % 256 )).$(( sum % 254 + 1 ))
hosts=$(grep -rhoE '[A-Za-z0-9-]+(\.[A-Za-z0-9-]+)*\.example\b' src/main stubs | tr 'A-Z' 'a-z' | sort -u)
# The upload hosts of the Qiniu SDK (zone 0 and zone 2), which the stand-in server serves too.
hosts="$hosts upload-z2.qiniup.com up-z2.qiniup.com upload.qiniup.com up.qiniup.com"
{
  echo "127.0.0.1 localhost"
  for h in $hosts; do echo "$addr $h"; done
} > "$t/stub-hosts.new"
# The certificate is made again only when the host list changed.
if cmp -s "$t/stub-hosts.new" "$t/stub-hosts" && [ -f "$t/stub-server.p12" ] && [ -f "$t/stub-trust.p12" ]; then
  rm "$t/stub-hosts.new"
  exit 0
fi
mv "$t/stub-hosts.new" "$t/stub-hosts"
san=dns:localhost,ip:127.0.0.1,ip:$addr
for h in $hosts; do san=$san,dns:$h; done
# Wildcards for each parent domain of two labels or more, for hosts that remote config may name later.
for d in $(for h in $hosts; do echo "${h#*.}"; done | grep '\.' | sort -u); do san=$san,dns:*.$d; done
rm -f "$t/stub-server.p12" "$t/stub-trust.p12" "$t/stub-server.crt"
keytool -genkeypair -noprompt -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub-server \
  -ext "san=$san" -keystore "$t/stub-server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias stub -keystore "$t/stub-server.p12" -storepass changeit -file "$t/stub-server.crt"
keytool -importcert -noprompt -alias stub -file "$t/stub-server.crt" -keystore "$t/stub-trust.p12" \
  -storetype PKCS12 -storepass changeit
