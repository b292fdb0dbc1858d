#!/bin/sh
# Stand-in for the installer of a newer version (which can't be had), downloaded and started by
# the manager's update. It installs nothing: it appends a line saying that it ran to
# ${ABACLIENT_INSTALLER_LOG:-$HOME/abaclient-installer.log} and prints it.
line="$(date '+%Y-%m-%d %H:%M:%S') installer ran: $0"
echo "$line" >> "${ABACLIENT_INSTALLER_LOG:-$HOME/abaclient-installer.log}"
echo "$line"
