#!/usr/bin/env bash
# Android build steps Maven has no plugin for: unpacks the AARs that maven-dependency-plugin
# copied into target/, puts their classes on the class path, compiles the app's resources and
# every AAR's res/ with Debian's aapt into one table (target/resources.ap_) and writes an R class
# for each library package with that table's ids. The app's own R and androidx.cardview's R are
# the given sources and are not written here.
set -euo pipefail
shopt -s nullglob
T=$1
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/r-table" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-aar-classes" "$T/r-table" "$T/generated-sources/r"

unpack() { # folder of AARs, folder their classes go to
  for f in "$1"/*.aar; do
    d="$T/aar/$(basename "$f" .aar)"
    unzip -q -o "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do unzip -q -o "$j" -d "$2"; done
  done
}
unpack "$T/aars" "$T/classes"
unpack "$T/test-aars" "$T/test-aar-classes"

# aapt 1 rejects some newer library XML: rewrite the unpacked copies.
find "$T/aar" -path '*/res/values*/*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#(<attr name="android:[^"]+")[[:space:]]+format="[^"]*"#\1#g' \
  -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]+")#<attr \1#g' {} +
find "$T/aar" -path '*/res/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +

res=(-S src/main/res)
for d in "$T"/aar/*/res; do [ -d "$d" ] && res+=(-S "$d"); done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -A src/main/assets -I "$FRAMEWORK" -F "$T/resources.ap_" -J "$T/r-table"

# aapt's R (all ids of the table) becomes the base class rtable.R; each library package gets an
# R whose nested classes extend it.
out="$T/generated-sources/r"
mkdir -p "$out/rtable"
sed -e 's/^package com\.ai\.images\.generation;/package rtable;/' \
    -e 's/public final class R/public class R/' -e 's/public static final class/public static class/' \
    "$T/r-table/com/ai/images/generation/R.java" > "$out/rtable/R.java"
types=$(sed -n -E 's/^ *public static class ([a-z]+) \{/\1/p' "$out/rtable/R.java")
for m in "$T"/aar/*/AndroidManifest.xml; do
  sed -n -E 's/.*package="([^"]+)".*/\1/p' "$m" | head -1
done | sort -u | while read -r pkg; do
  case "$pkg" in com.ai.images.generation|androidx.cardview) continue ;; esac
  dir="$out/${pkg//.//}"
  mkdir -p "$dir"
  {
    echo "package $pkg;"
    echo "public final class R {"
    for t in $types; do echo "  public static final class $t extends rtable.R.$t {}"; done
    echo "}"
  } > "$dir/R.java"
done
