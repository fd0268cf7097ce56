#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AARs onto the class paths, makes the R classes
# and the resource package with Debian's aapt, tells Robolectric where they are, and copies the sources
# not kept out of the build (build/excluded.txt) into target/build-src.
set -euo pipefail
TARGET=$1
EXCLUDED=$(realpath "$2")
mkdir -p "$TARGET/aar" "$TARGET/classes" "$TARGET/test-classes/com/android/tools" "$TARGET/generated-sources/aapt"

unpack() { # aar, class folder
    local name; name=$(basename "$1" .aar)
    [ -d "$TARGET/aar/$name" ] && return
    mkdir -p "$TARGET/aar/$name"
    unzip -qo "$1" -d "$TARGET/aar/$name"
    for jar in "$TARGET/aar/$name"/classes.jar "$TARGET/aar/$name"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    return 0
}
for aar in "$TARGET"/aars/*.aar; do unpack "$aar" "$TARGET/classes"; done
for aar in "$TARGET"/test-aars/*.aar; do unpack "$aar" "$TARGET/test-classes"; done

res=() packages=()
for dir in "$TARGET"/aar/*/; do
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
    [ -f "$TARGET/aars/$(basename "$dir").aar" ] || continue
    res+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$TARGET/generated-sources/aapt" -F "$TARGET/app-resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$TARGET/app-resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=tr.gov.elbedor.namazvaktim
PROPS

rm -rf "$TARGET/build-src"
mkdir -p "$TARGET/build-src"
(cd src/main/java && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||' | sort \
    | { grep -vxF -f <(grep -v '^#' "$EXCLUDED" | sed '/^$/d'; echo '//none') || true; } \
    | while read -r f; do mkdir -p "$TARGET/build-src/$(dirname "$f")"; cp "$f" "$TARGET/build-src/$f"; done)
[ -d stubs ] && (cd stubs && find . -type f \( -name '*.kt' -o -name '*.java' \) | while read -r f; do
    mkdir -p "$TARGET/build-src/$(dirname "$f")"; cp "$f" "$TARGET/build-src/$f"; done)
exit 0
