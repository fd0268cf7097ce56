#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AARs onto the class paths, makes the R classes
# and the resource package with Debian's aapt, tells Robolectric where they are, and copies the sources
# not kept out of the build (build/excluded.txt) into target/build-src.
set -euo pipefail
T=$1
EXCLUDED=$(realpath "$2")
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/aapt"

unpack() { # aar, class folder
    local name; name=$(basename "$1" .aar)
    [ -d "$T/aar/$name" ] && return
    mkdir -p "$T/aar/$name"
    unzip -qo "$1" -d "$T/aar/$name"
    for jar in "$T/aar/$name"/classes.jar "$T/aar/$name"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    return 0
}
for aar in "$T"/aars/*.aar; do unpack "$aar" "$T/classes"; done
for aar in "$T"/test-aars/*.aar; do unpack "$aar" "$T/test-classes"; done

res=() packages=()
for dir in "$T"/aar/*/; do
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
    [ -f "$T/aars/$(basename "$dir").aar" ] || continue
    res+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/aapt" -F "$T/app-resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/app-resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=tr.gov.elbedor.namazvaktim
PROPS

rm -rf "$T/build-src"
mkdir -p "$T/build-src"
(cd src/main/java && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||' | sort \
    | { grep -vxF -f <(grep -v '^#' "$EXCLUDED" | sed '/^$/d'; echo '//none') || true; } \
    | while read -r f; do mkdir -p "$T/build-src/$(dirname "$f")"; cp "$f" "$T/build-src/$f"; done)
[ -d stubs ] && (cd stubs && find . -type f \( -name '*.kt' -o -name '*.java' \) | while read -r f; do
    mkdir -p "$T/build-src/$(dirname "$f")"; cp "$f" "$T/build-src/$f"; done)
exit 0
