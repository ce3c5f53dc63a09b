#!/usr/bin/env bash
# Builds libsmitengine.so (src/main/native) into target/native for the jni classes of
# com.vellatro.mediaeditbase; needs gcc and libmp3lame-dev (tools/install-build-deps.sh).
set -euo pipefail
cd "$(dirname "$0")/.."
JAVA_HOME="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
mkdir -p target/native
src=src/main/native/smitengine.c
out=target/native/libsmitengine.so
if [ ! -f "$out" ] || [ "$src" -nt "$out" ]; then
  gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" "$src" -lmp3lame -o "$out"
fi
