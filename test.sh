#!/usr/bin/env bash
# Builds the app and its tests, starts the dispatch server stand-in, runs the tests, stops the stand-in.
# Extra arguments go to Maven, e.g. bash test.sh -Dtest=MainActivityTest
set -u
cd "$(dirname "$0")"
mvn -B -q test-compile || exit 1
bash stubs/server/run.sh start || exit 1
mvn -B test "$@"
rc=$?
bash stubs/server/run.sh stop
exit $rc
