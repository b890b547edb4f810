#!/usr/bin/env bash
# Does what the Android Gradle plugin would do before kotlinc runs (see README "Build"):
#  1. puts each AAR's classes.jar and libs/*.jar into target/classes (main) or target/test-classes (test);
#  2. compiles the AARs' and the app's resources with aapt2 and links them into target/resources.ap_,
#     writing R.java for the app and for every library package that reads its own R;
#  3. tells Robolectric where the manifest and the linked resources are.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
package=com.belretix.selfmediastats
work="$target/android"
mkdir -p "$work/aar" "$work/flat" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

extract_jar() { # jar, destination
  local rc=0
  # Exit code 11 only says that an excluded name was not in the jar.
  unzip -qqo "$1" -d "$2" -x 'META-INF/MANIFEST.MF' 'META-INF/versions/*' 'module-info.class' || rc=$?
  [ "$rc" -eq 0 ] || [ "$rc" -eq 11 ]
}

unpack() { # scope, classes destination
  local scope=$1 dest=$2 aar name dir
  for aar in "$target/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$work/aar/$name"
    if [ ! -f "$dir/.done" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      unzip -qo "$aar" -d "$dir"
      touch "$dir/.done"
    fi
    if [ ! -f "$dest/.aar-$name" ]; then
      [ -f "$dir/classes.jar" ] && extract_jar "$dir/classes.jar" "$dest"
      for jar in "$dir"/libs/*.jar; do [ -e "$jar" ] && extract_jar "$jar" "$dest"; done
      touch "$dest/.aar-$name"
    fi
    echo "$scope $name" >> "$work/aars.txt"
  done
}

rm -f "$work/aars.txt"
unpack main "$target/classes"
unpack test "$target/test-classes"

# Resources: every main AAR with res/, then the app's own.
link_args=()
extra_packages=()
while read -r scope name; do
  [ "$scope" = main ] || continue
  dir="$work/aar/$name"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    flat="$work/flat/$name.zip"
    if [ ! -f "$flat" ]; then
      # framework-res is API 29; android:lStar (API 31) is the one newer attribute the AARs use.
      { grep -rlE 'android:lStar' "$dir/res" || true; } | xargs -r sed -i -E \
        -e '/<attr name="android:lStar"\/>/d' \
        -e '/<item name="android:lStar">[^<]*<\/item>/d' \
        -e 's/ android:lStar="[^"]*"//g'
      aapt2 compile --dir "$dir/res" -o "$flat"
    fi
    link_args+=(-R "$flat")
  fi
  if [ -s "$dir/R.txt" ]; then
    extra_packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done < "$work/aars.txt"

rm -f "$work/flat/app.zip"
aapt2 compile --dir "$base/src/main/res" -o "$work/flat/app.zip"
link_args+=(-R "$work/flat/app.zip")

rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
aapt2 link -o "$target/resources.ap_" -I "$framework" \
  --manifest "$base/src/main/AndroidManifest.xml" --auto-add-overlay \
  --java "$target/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${extra_packages[*]}")" \
  "${link_args[@]}"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$package
EOF
