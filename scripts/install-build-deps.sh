#!/usr/bin/env bash
# Machine prerequisites (Debian bookworm, amd64 or arm64). Run once as root, e.g. from .ci/run before `mvn -B test`.
set -euo pipefail
pkgs=()
command -v aapt >/dev/null || pkgs+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || pkgs+=(android-framework-res)
command -v unzip >/dev/null || pkgs+=(unzip)
command -v javac >/dev/null || pkgs+=(openjdk-17-jdk-headless)
command -v mvn >/dev/null || pkgs+=(maven)
if [ ${#pkgs[@]} -gt 0 ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${pkgs[@]}"
fi
