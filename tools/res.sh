#!/bin/sh
# Build step (run by Maven in generate-sources): unpacks the AARs' classes, links the resources with Debian's
# aapt into R.java and resources.ap_ (for Robolectric), and makes the hosts file and TLS keystore that point
# the app's host names at the backend stand-in.  Usage: tools/res.sh <build dir> <backend ip>
set -e
B=$1; IP=$2
mkdir -p "$B/aar-x" "$B/classes" "$B/generated-sources/r"
RES=""; PKGS=""
for a in "$B"/aar/*.aar; do
    d="$B/aar-x/$(basename "$a" .aar)"
    if [ ! -d "$d" ]; then
        mkdir -p "$d"; unzip -q -o "$a" -d "$d"
        for j in "$d/classes.jar" "$d"/libs/*.jar; do
            [ -f "$j" ] && unzip -qq -o "$j" -d "$B/classes" -x 'META-INF/*'
        done
    fi
    [ -d "$d/res" ] && RES="$RES -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
# test-only AARs (Robolectric's androidx.test): their classes go with the test classes
for a in "$B"/aar-test/*.aar; do
    [ -f "$a" ] || continue
    mkdir -p "$B/test-classes"
    unzip -qq -o -p "$a" classes.jar > "$B/aar-test.jar" && unzip -qq -o "$B/aar-test.jar" -d "$B/test-classes" -x 'META-INF/*'
done
rm -f "$B/aar-test.jar"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
    -I /usr/share/android-framework-res/framework-res.apk -J "$B/generated-sources/r" -F "$B/resources.ap_" \
    --extra-packages "${PKGS#:}"
sed "s/^127\.0\.0\.1/$IP/" stubs/hosts > "$B/hosts"
if [ ! -f "$B/stubs.p12" ]; then
    SAN=$(awk '!/^#/ && $2 {printf "%sdns:%s", (n++ ? "," : ""), $2}' stubs/hosts)
    keytool -genkeypair -keyalg RSA -keysize 2048 -alias stub -validity 3650 -dname CN=backend-stand-in \
        -ext "SAN=$SAN,ip:$IP" -keystore "$B/stubs.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
fi
