#!/bin/sh
# @NAME@ @VERSION@ (build @BUILD@), a stand-in tool packed by the feed replacement.
# Appends each path it is opened with to <tool dir>/.recent-projects and every run to <tool dir>/launch.log,
# with the maximum heap and data location it was given (TOOL_MAX_MEMORY, TOOL_DATA_LOCATION) if any.
tool_dir=$(cd "$(dirname "$0")/../.." && pwd)
echo "@BUILD@ $*${TOOL_MAX_MEMORY:+ maxMemory=$TOOL_MAX_MEMORY}${TOOL_DATA_LOCATION:+ dataLocation=$TOOL_DATA_LOCATION}" >> "$tool_dir/launch.log"
for path in "$@"; do echo "$path" >> "$tool_dir/.recent-projects"; done
