#!/bin/bash
# Build step run by Maven in generate-sources: unpacks the AARs that the dependency plugin
# copied into target/aars (their classes.jar into target/classes, their res/ for aapt), then
# lets aapt make R (for the app and each AAR package) and target/resources.ap_, and builds the
# native encoder.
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
      unzip -q -o "$dir/classes.jar" -d $T/classes -x "META-INF/*" >/dev/null 2>&1 || [ $? -eq 11 ]
    fi
  fi
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && RES_ARGS+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PACKAGES+=("$pkg")
done
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M AndroidManifest.xml "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK_RES" -J $T/generated-sources/r --extra-packages "$EXTRA" -F $T/resources.ap_
# The native MP3 encoder that utils/MP3Recorder loads (stubs/native, over Debian's libmp3lame).
if [ -f stubs/native/pcm2mp3.c ] && [ ! $T/native/libpcm2mp3.so -nt stubs/native/pcm2mp3.c ]; then
  JDK=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
  mkdir -p $T/native
  gcc -shared -fPIC -O2 -I"$JDK/include" -I"$JDK/include/linux" stubs/native/pcm2mp3.c -lmp3lame -o $T/native/libpcm2mp3.so
fi
