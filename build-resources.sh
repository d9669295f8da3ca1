#!/bin/sh
# Run by Maven at generate-sources: unpacks each AAR that target/aars holds, puts its classes on
# the class path, and makes R and the resource apk with Debian's aapt.
# Arguments: the AAR folder, the generated sources folder, the classes folder, the apk.
set -e
aars=$1 gen=$2 classes=$3 apk=$4
mkdir -p "$gen" "$classes"
res='' pkgs='androidx.core'
for aar in "$aars"/*.aar; do
  dir="${aar%.aar}"
  rm -rf "$dir"
  unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*'; fi
  # androidx.core repeats the support library's resources, which aapt refuses a second time.
  case "$aar" in */androidx.core.core-*) continue;; esac
  if [ -d "$dir/res" ]; then res="$res -S $dir/res"; fi
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" --extra-packages "$pkgs" -F "$apk"
