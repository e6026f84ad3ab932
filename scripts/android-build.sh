#!/bin/bash
# Build step run by Maven in generate-sources: unpacks the AARs that the dependency plugin
# copied into target/aars (their classes.jar into target/classes, their res/ for aapt), then
# lets aapt make R (for the app and each AAR package) and target/resources.ap_.
set -e
FRAMEWORK_RES="$1"
T=target
mkdir -p $T/classes $T/aar $T/generated-sources/r
RES_ARGS=(-S src/main/res)
PACKAGES=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
      unzip -q -o "$dir/classes.jar" -d $T/classes -x "META-INF/*" || [ $? -eq 11 ]
    fi
  fi
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && RES_ARGS+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PACKAGES+=("$pkg")
done
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay -M AndroidManifest.xml "${RES_ARGS[@]}" -A src/main/assets \
  -I "$FRAMEWORK_RES" -J $T/generated-sources/r --extra-packages "$EXTRA" -F $T/resources.ap_
