#!/usr/bin/env bash
# Prepares what the compilers and Robolectric read, in the build's gen folder:
#  java/  the sources of src/main/java less the files named in out-of-build.txt (stubs/ likewise);
#  aars/  each AAR unpacked (its classes unzipped into aar-classes, the start of the class folder; its res made readable
#         for Debian's aapt v1);
#  r/     R.java for the app, every AAR package and the packages the code imports R from, by aapt;
#  aidl/  Java from src/main/aidl, by Debian's aidl;
#  app.ap_ and the test_config.properties through which Robolectric finds the resources.
set -euo pipefail
gen=$1 classes=$2 testclasses=$3
root=$(cd "$(dirname "$0")/.." && pwd)
cd "$root"
mkdir -p "$gen" "$classes" "$testclasses/com/android/tools"

# 1. Sources less the out-list (a path under src/main/java a line, then '#' and why).
rm -rf "$gen/java" && mkdir -p "$gen/java"
sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e '/^$/d' "${OUT_LIST:-out-of-build.txt}" | sort -u > "$gen/out.txt"
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | sort) > "$gen/all.txt"
comm -23 "$gen/all.txt" "$gen/out.txt" > "$gen/in.txt"
(cd src/main/java && cpio -pdm --quiet "$gen/java") < "$gen/in.txt"
# The stand-ins of stubs/ come in the same way; the list names them as stubs/<path>.
rm -rf "$gen/stubs" && mkdir -p "$gen/stubs"
(find stubs -type f \( -name '*.java' -o -name '*.kt' \) | sort | comm -23 - "$gen/out.txt" | cpio -pdm --quiet "$gen/stubs.tmp") 2>/dev/null || true
[ -d "$gen/stubs.tmp/stubs" ] && mv "$gen/stubs.tmp/stubs"/* "$gen/stubs"/ ; rm -rf "$gen/stubs.tmp"

# 2. AARs, again whenever their set changes.
if ! ls "$gen"/aar | cmp -s - "$gen/aars/.done"; then
  rm -rf "$gen/aars" "$gen/aar-classes" && mkdir -p "$gen/aars" "$gen/aar-classes"
  for aar in "$gen"/aar/*.aar; do
    d="$gen/aars/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$gen/aar-classes"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$gen/aar-classes"; done
    if [ -d "$d/res" ]; then
      # aapt v1 (API 29) reads newer AAR resources after these rewrites.
      find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
        -e 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' \
        -e 's|<attr name="android:lStar"\s*/>|<attr name="android_lStar" format="float"/>|g' \
        -e 's|<attr format="[^"]*" name="(android:[^"]*)"|<attr name="\1"|g' {} +
      find "$d/res" -name '*.xml' -path '*/layout*' -exec sed -i -e 's|"@id/|"@+id/|g' {} +
    fi
  done
  ls "$gen"/aar > "$gen/aars/.done"
fi
# The class folder starts from the AARs' classes alone, so that no class of a file now out of the
# build is left over from an earlier compile.
rm -rf "$classes" && cp -al "$gen/aar-classes" "$classes"

# 3. R by aapt.
pkgs=$(for m in "$gen"/aars/*/AndroidManifest.xml; do
         [ -d "$(dirname "$m")/res" ] && sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1
       done; sed -e 's/#.*//' -e '/^\s*$/d' tools/r-packages.txt)
res=(-S src/main/res)
for d in "$gen"/aars/*/res; do res+=(-S "$d"); done
# Assets: the tree's and those the build fetches (gen/assets), each handed to aapt with its own -A.
for d in src/main/assets "$gen/assets"; do if [ -d "$d" ]; then res+=(-A "$d"); fi; done
rm -rf "$gen/r" && mkdir -p "$gen/r"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen/r" -F "$gen/app.ap_" \
  --extra-packages "$(echo $pkgs | tr ' ' '\n' | sort -u | grep -vx com.syteza.filemanager | paste -sd:)"

# 4. AIDL.
rm -rf "$gen/aidl" && mkdir -p "$gen/aidl"
if [ -d src/main/aidl ]; then
  find src/main/aidl -name '*.aidl' -print0 | xargs -0 -r -n1 aidl -Isrc/main/aidl -o"$gen/aidl" >/dev/null
fi

# 5. Where Robolectric finds the manifest and the resources.
cat > "$testclasses/com/android/tools/test_config.properties" <<CFG
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$gen/app.ap_
android_custom_package=com.syteza.filemanager
CFG
