#!/usr/bin/env bash
# Copies src/main/java to target/src-main, leaving out the paths given (relative to src/main/java,
# whitespace-separated: the pom's build.excludes). Both compilers read the staged copy.
set -euo pipefail
base=$1; shift
out=$base/target/src-main
rm -rf "$out"; mkdir -p "$out"
cp -r "$base/src/main/java/." "$out/"
for path in $*; do
  rm -rf "$out/$path"
done
