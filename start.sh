#!/usr/bin/env bash
# Starts the dispatch server stand-in, launches the app's launcher screen under Robolectric and prints
# what it shows. bash start.sh office:user:password also logs in and prints the screen that follows.
set -u
cd "$(dirname "$0")"
mvn -B -q test-compile || exit 1
bash stubs/server/run.sh start || exit 1
mvn -B -q test -Dtest=AppStart -Dlogin="${1:-}"
rc=$?
bash stubs/server/run.sh stop
cat target/screen.txt
exit $rc
