#!/bin/sh
# Build step that Maven runs (antrun, phase generate-sources) after maven-dependency-plugin has
# copied the AARs: unpacks each AAR, makes R (the app's and every library's) and the resource apk
# with Debian's aapt, and puts the AARs' classes on the class path.
set -e
cd "$(dirname "$0")"
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=""
pkgs=""
for aar in $(find $T/aars $T/test-aars -name '*.aar' | sort); do
    d=${aar%.aar}
    rm -rf "$d"
    unzip -q -o "$aar" -d "$d"
    case "$aar" in
        $T/aars/*)
            out=$T/classes
            [ -d "$d/res" ] && res="$res -S $d/res"
            p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
            pkgs="$pkgs${pkgs:+:}$p" ;;
        *) out=$T/test-classes ;;
    esac
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
        # exit 11: a jar with nothing but META-INF (support-v4's)
        [ -f "$jar" ] && { unzip -qq -o "$jar" -d "$out" -x 'META-INF/*' || [ $? -eq 11 ]; }
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res \
    -A src/main/assets --extra-packages "$pkgs" \
    -J $T/generated-sources/r -F $T/resources.ap_
echo "android_resource_apk=$(pwd)/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
