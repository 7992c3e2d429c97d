#!/bin/bash
# Compile src/main/res + every unpacked AAR's res/ with Debian's aapt (v1):
#   - R.java for the app package and for each library package whose classes.jar
#     references its own R class (androidx.cardview excluded: hand-written R.java)
#   - resources.ap_ (binary resource table + compiled XML) for Robolectric
# usage: aapt.sh <basedir> <unpacked-aar-dir> <r-java-out> <android-out> <framework-res.apk>
set -euo pipefail
base=$1 aars=$2 gen=$3 out=$4 framework=$5

# libraries that override resources of the libraries they depend on come first
# (aapt v1: with several -S, the first one that defines a resource wins)
first="material appcompat"
skip_r="androidx.cardview"

libs=()
for l in $first; do [ -d "$aars/$l" ] && libs+=("$l"); done
for d in "$aars"/*/; do
  l=$(basename "$d")
  [[ " $first " == *" $l "* ]] || libs+=("$l")
done

res_args=(-S "$base/src/main/res")
extra=()
for l in "${libs[@]}"; do
  d="$aars/$l"
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [[ " $skip_r " == *" $pkg "* ]] && continue
  # only packages whose compiled code actually loads <pkg>.R$...
  if [ -f "$d/classes.jar" ] && { unzip -p "$d/classes.jar" "*.class" || true; } | grep -a -q "${pkg//.//}/R\\$"; then
    extra+=("$pkg")
  fi
done

rm -rf "$gen" && mkdir -p "$gen" "$out"
extra_joined=$(IFS=:; echo "${extra[*]}")
echo "aapt: $(( ${#res_args[@]} / 2 )) res dirs; extra R packages: $extra_joined"
set -x  # echo the aapt command line into the build log
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$framework" \
  -A "$base/src/main/assets" \
  "${res_args[@]}" \
  -J "$gen" \
  --extra-packages "$extra_joined" \
  -F "$out/resources.ap_"
