#!/usr/bin/env bash
# Builds the native stand-ins of stubs/native (one lib<name>.so per C file) for this machine
# with gcc against the JDK's JNI headers. Usage: build.sh <out-dir> <java.home>
set -euo pipefail
src="$(cd "$(dirname "$0")" && pwd)"
out="$1"; jhome="$2"
mkdir -p "$out"
for c in "$src"/*.c; do
  lib="$out/lib$(basename "$c" .c).so"
  if [ ! -f "$lib" ] || [ "$c" -nt "$lib" ]; then
    gcc -shared -fPIC -O2 -I"$jhome/include" -I"$jhome/include/linux" -o "$lib" "$c"
  fi
done
