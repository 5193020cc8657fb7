#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes go to
# target/classes (test-only ones to target/test-classes), and Debian's aapt links the app's res with
# theirs into target/resources.ap_, writing R for the app and for each library package.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res_args=() packages=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  case "$name" in
    monitor-*|espresso-*) out="$T/test-classes" ;;
    *) out="$T/classes" ;;
  esac
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out" -x "META-INF/*" 2>/dev/null || true
  [ "$out" = "$T/classes" ] || continue
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  # androidx.cardview.R is one of the project's own sources.
  [ "$pkg" != androidx.cardview ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
# The package is the one Robolectric reads, so it carries the tests' assets too.
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
  "${res_args[@]}" -A src/test/assets -I "$FRAMEWORK" -F "$T/resources.ap_" -J "$T/generated-sources/r" \
  --extra-packages "$extra"
