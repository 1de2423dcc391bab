#!/usr/bin/env bash
# Unpacks each AAR (its classes onto the class path: the test-only androidx.test monitor into the test
# classes, the rest into the main classes), then makes R.java for the app and every library package and
# the resource package (.ap_) with Debian's aapt.  Args: <dir of .aar files> <build dir> <framework-res.apk>
set -eu
aars=$1; out=$2; framework=$3
root=$(cd "$(dirname "$0")/.." && pwd)
args=(-S "$root/src/main/res"); pkgs=()
for aar in "$aars"/*.aar; do
  dir=$out/aar/$(basename "$aar" .aar)
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    classes=$out/classes; [[ $dir == */monitor ]] && classes=$out/test-classes
    mkdir -p "$classes"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && (cd "$classes" && jar xf "$jar")
    done
  fi
  if [ -d "$dir/res" ]; then
    args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${args[@]}" \
  -A "$root/src/main/assets" -I "$framework" -J "$out/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$out/catalogue.ap_"
