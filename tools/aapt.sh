#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (and target/test-aars), puts their classes where javac and
# the tests find them, and makes R and the resource package (target/tourist.ap_) with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
rm -rf "$T/aar"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=()
pkgs=()
for f in "$T"/aars/*.aar "$T"/test-aars/*.aar; do
    [ -f "$f" ] || continue
    d=$T/aar/$(basename "$f" .aar)
    out=$T/classes
    case "$f" in */test-aars/*) out=$T/test-classes ;; esac
    unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$out" -x 'META-INF/*'
    done
    if [ "$out" = "$T/classes" ]; then
        [ -d "$d/res" ] && res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done
assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$T/tourist.ap_"
{
    echo "android_resource_apk=$T/tourist.ap_"
    echo "android_merged_manifest=$PWD/src/main/AndroidManifest.xml"
    echo "android_custom_package=com.fenvoro.tourist"
    if [ -d src/main/assets ]; then echo "android_merged_assets=$PWD/src/main/assets"; fi
} > "$T/test-classes/com/android/tools/test_config.properties"
