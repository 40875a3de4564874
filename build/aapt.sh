#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to <target>/aar, puts each one's classes.jar into
# <target>/classes (so they are on the compile and test class paths), and makes with Debian's aapt
# every R class (the app's com.lormetec.wskai.R and one per AAR package) and the resource table
# <target>/app.ap_ that Robolectric reads, with src/main/assets as its assets.
# Usage: aapt.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aar-unpacked
gen=$target/generated-sources/r
# build-src is copied anew after this script from the sources that the pom lets in.
rm -rf "$aars" "$gen" "$target/build-src"
mkdir -p "$aars" "$gen" "$target/classes"
res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$aars/$name
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    unzip -qq -o "$dir/classes.jar" -d "$target/classes"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # Three plain text fixes that aapt v1 needs, on the copy only.
    find "$dir/res" -name '*.xml' -print0 | xargs -0 -r perl -pi -e \
      's#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g;
       s#<attr\b([^>]*)>#my $a = $1; $a =~ s/\s*format="[^"]*"// if $a =~ /name="android:/; "<attr$a>"#ge'
    find "$dir/res" -path '*/layout*/*.xml' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
    res_args+=(-S "$dir/res")
  fi
  [ -n "$pkg" ] && packages+=("$pkg")
done
rm -rf "$target/classes/META-INF"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" -A "$root/src/main/assets" \
  -I "$framework" --extra-packages "$extra" -J "$gen" -F "$target/app.ap_"
