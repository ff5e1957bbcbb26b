#!/bin/sh
# STAND-IN for the Android host paths that JalteRia names: the device's /system/bin/cat and
# /system/bin/chmod, the app's data folder /data/data/com.jalteria and /sdcard. Run as root
# before the tests and the start.
set -e
mkdir -p /system/bin /data/data/com.jalteria /sdcard
ln -sf "$(command -v cat)" /system/bin/cat
ln -sf "$(command -v chmod)" /system/bin/chmod
