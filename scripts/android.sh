#!/usr/bin/env bash
# Android's build steps that Maven has no plugin for; pom.xml runs it in generate-sources.
#   unpack: puts each AAR's classes into target/classes (test-only AARs into target/test-classes)
#           and writes the manifest merger's arguments
#   aapt:   makes R for the app and every library, the resource apk and Robolectric's test config
set -euo pipefail
cd "$(dirname "$0")/.."
PACKAGE=com.reingames.magicrummy
OUT=target/android
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

aars() { tr ':' '\n' < "$OUT/$1-aars.txt" | grep -v '^$' || true; }
unpacked() { echo "$OUT/aar/$(basename "$1" .aar)"; }

unpack() {
    local aar dir jar libs=()
    # the test scope lists every AAR, main ones included
    for aar in $(aars test); do
        dir=$(unpacked "$aar")
        [ -d "$dir" ] || { mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"; }
        local dest=target/test-classes
        if aars main | grep -qxF "$aar"; then
            dest=target/classes
            libs+=("$dir/AndroidManifest.xml")
        fi
        mkdir -p "$dest"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest" -x 'META-INF/*' 2>/dev/null
        done
    done
    local IFS=:
    printf '%s\n' com.android.manifmerger.Merger --main src/main/AndroidManifest.xml \
        --libs "${libs[*]}" --placeholder "applicationId=$PACKAGE" --out "$OUT/AndroidManifest.xml" \
        > "$OUT/merger.args"
}

aapt_package() {
    local aar dir res=() packages=()
    for aar in $(aars main); do
        dir=$(unpacked "$aar")
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    done
    mkdir -p target/generated-sources/r target/test-classes/com/android/tools
    local IFS=:
    aapt package -f -m --auto-add-overlay -M "$OUT/AndroidManifest.xml" -S src/main/res "${res[@]}" \
        -I "$FRAMEWORK" -J target/generated-sources/r --extra-packages "${packages[*]}" \
        -F "$OUT/resources.ap_"
    cat > target/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/$OUT/AndroidManifest.xml
android_resource_apk=$PWD/$OUT/resources.ap_
android_custom_package=$PACKAGE
EOF
}

case "$1" in
    unpack) unpack ;;
    aapt) aapt_package ;;
esac
