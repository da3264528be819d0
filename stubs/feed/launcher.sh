#!/bin/sh
# @NAME@ @VERSION@ (build @BUILD@), a stand-in tool packed by the feed replacement.
# Appends each path it is opened with to <tool dir>/.recent-projects and every run to <tool dir>/launch.log.
tool_dir=$(cd "$(dirname "$0")/../.." && pwd)
echo "@BUILD@ $*" >> "$tool_dir/launch.log"
for path in "$@"; do echo "$path" >> "$tool_dir/.recent-projects"; done
