#!/bin/sh
# Builds the libPtaCore stand-in (ptacore.c beside this script) into OUTDIR/libPtaCore.so
# and the libUPnPStack stand-in (upnpstack.c) into OUTDIR/libUPnPStack.so.
# Usage: stubs/native/build.sh OUTDIR   (then run Java with -Djava.library.path=OUTDIR)
set -e
out=${1:?usage: build.sh OUTDIR}
if [ -z "$JAVA_HOME" ]; then
    JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
fi
mkdir -p "$out"
gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o "$out/libPtaCore.so" "$(dirname "$0")/ptacore.c"
gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o "$out/libUPnPStack.so" "$(dirname "$0")/upnpstack.c"
