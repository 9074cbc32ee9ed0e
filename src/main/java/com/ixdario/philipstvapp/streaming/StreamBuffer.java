/*
 * A ring buffer of MPEG transport stream bytes that sits between an input stream producer and an
 * output stream consumer. writeFromInputStream fills the array at writePos, while
 * readToOutputStream drains from readPos. seekToOutputStream copies from a separate seekPos, which
 * every readPos advance resets to readPos. Both sides block on the array's monitor: the writer
 * notifies after each non-overwriting read, and readers notify after each chunk so a waiting
 * writer can reuse space. All loops run only while the state is ACTIVE, and stop sets STOP, wakes
 * every waiter and rewinds the three positions to zero.
 */
package com.ixdario.philipstvapp.streaming;

import android.os.SystemClock;

import com.ixdario.philipstvapp.utils.Checks;

import lombok.SneakyThrows;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamBuffer {
   private static final String TAG = StreamBuffer.class.getSimpleName();
   /**
    * The backing array, which is also the monitor for every wait and notifyAll between producer
    * and consumer. Its size of 5242756 equals 27887 packets of 188 bytes, so positions that are
    * packet-aligned wrap exactly at the end.
    */
   final byte[] buffer = new byte[5242756];
   private final int capacity = 5242756;
   // MPEG transport stream packet size
   private final int packetSize;
   /**
    * Milliseconds that availableChunk waits for new data before it gives up with -1.
    */
   private final long waitTime = 2000L;
   /**
    * Chunks smaller than this get one short extra wait in availableChunk so that more bytes can
    * arrive before sending.
    */
   private final int minChunk;
   /**
    * The upper bound applied before packet rounding; 8192 rounds down to 8084, which is 43
    * packets.
    */
   private final int maxChunk;
   int count = 0;
   /**
    * The oldest unconsumed byte. readPos == writePos means empty, and writePos one slot behind
    * readPos means full, so one slot stays unused.
    */
   int readPos;
   /**
    * A running count of the bytes readPos has moved over, whether sent or skipped; resetTotalBytes
    * clears it.
    */
   private int totalBytes;
   int writePos;
   /**
    * A secondary read cursor for seekToOutputStream; it moves without freeing space, and every
    * readPos advance snaps it back to readPos.
    */
   int seekPos;
   BufferState state;
   /**
    * When true, a full ring makes the writer wait for space; when false, the writer overwrites the
    * oldest data.
    */
   private boolean looping;
   /**
    * When non-null, it receives a raw copy of each byte written in the non-full path.
    */
   private FileOutputStream dumpStream;

   public StreamBuffer() {
      readPos = 0;
      totalBytes = 0;
      writePos = 0;
      seekPos = 0;
      minChunk = 2048;
      maxChunk = 8192;
      packetSize = 188;
   }

   /**
    * Copies bytes from inputStream into the ring until the input returns 0 or the state leaves
    * ACTIVE. It returns the bytes counted, -1 at end of stream, or -2 when it is stopped or
    * inactive with nothing read. Reads in the non-full path happen outside the lock and may block
    * on the input.
    */
   public final int writeFromInputStream(InputStream inputStream) throws IOException {
      long timeout = 10000L;
      new StringBuilder("writeFromInputStream() called input:").append(inputStream).append(" ,waitTime:").append(timeout);
      Checks.checkNotNull(TAG, inputStream);
      int totalRead = 0;

      int inUse;
      while(true) {
         if (this.state == BufferState.ACTIVE) {
            // This is the slot just before readPos (readPos 0 gives capacity - 1); a write
            // reaching it would make a full ring look empty.
            inUse = this.wrapIndex(this.readPos - 1);
            int wp;
            // Buffer is full when the write position reaches the slot before the read position
            if (this.writePos == inUse) {
               // Looping mode waits up to 10 s for a reader to free space, then gives up if the
               // state changed or the ring is still full.
               if (this.looping) {
                  synchronized(this.buffer) {
                     if (timeout == 0L) {
                        break;
                     }

                     try {
                        if (timeout < 0L) {
                           this.buffer.wait();
                        } else {
                           this.buffer.wait(timeout);
                        }
                     } catch (InterruptedException e) {
                        continue;
                     }

                     if (this.state != BufferState.ACTIVE) {
                        break;
                     }

                     wp = this.writePos;
                     inUse = this.wrapIndex(this.readPos - 1);
                     if (wp == inUse) {
                        break;
                     }
                     continue;
                  }
               }

               // Non-looping mode overwrites: it reads into the space from writePos to the array
               // end and advances readPos by the same count, discarding the oldest bytes. These
               // bytes are not added to the returned total and are not dumped.
               synchronized(this.buffer) {
                  wp = this.capacity - this.writePos;
                  inUse = inputStream.read(this.buffer, this.writePos, wp);
                  if (this.state != BufferState.ACTIVE) {
                     break;
                  }

                  if (inUse < 0) {
                     return -1;
                  }

                  if (inUse == 0) {
                     break;
                  }

                  this.advanceWritePos(inUse);
                  this.advanceReadPos(inUse);
                  continue;
               }
            } else {
               // Contiguous free space runs up to the array end when the free region wraps, or up
               // to the slot before readPos otherwise. For example, readPos 100 and writePos 50
               // give 99 - 50 = 49 bytes.
               if (inUse < this.writePos) {
                  wp = this.capacity - this.writePos;
               } else if (inUse > this.writePos) {
                  wp = inUse - this.writePos;
               } else {
                  wp = 0;
               }

               inUse = inputStream.read(this.buffer, this.writePos, wp);
               if (this.state != BufferState.ACTIVE) {
                  break;
               }

               if (inUse < 0) {
                  return -1;
               }

               if (inUse == 0) {
                  break;
               }

               (new StringBuilder()).append(wp).append("  bytes read from TV");
               totalRead += inUse;
               if (this.dumpStream != null) {
                  this.dumpStream.write(this.buffer,  this.writePos, inUse);
               }

               this.advanceWritePos(inUse);
               synchronized(this.buffer) {
                  // Wakes readers blocked in availableChunk or waitUntilReady now that new bytes
                  // are in.
                  this.buffer.notifyAll();
                  continue;
               }
            }
         }
         break;
      }

      // Separates a stopped buffer from a successful call that read zero bytes.
      if (this.state != BufferState.ACTIVE && totalRead == 0) {
         totalRead = -2;
      }

      return totalRead;
   }

   @SneakyThrows
   public final int seekToOutputStream(OutputStream outputStream, int firstBytes) {
      new StringBuilder("seekToOutputStream offset:").append(firstBytes).append(",waitTime:").append(waitTime);
      Checks.checkNotNull(TAG, outputStream);
      if (this.state == BufferState.ACTIVE) {
         int totalWritten = 0;

         int toCopy;
         while(this.state == BufferState.ACTIVE) {
            toCopy = this.availableChunk(this.seekPos);
            int wrapPos;
            if (toCopy > 0) {
               // Each transport stream packet starts with the sync byte 0x47
               if (this.buffer[this.seekPos] != 71) {
                  // On a misaligned start: if the byte one packet further on is a sync byte, skip
                  // one packet and retry; otherwise stop with -100.
                  wrapPos = this.wrapIndex(this.seekPos + this.packetSize);
                  if (this.buffer[wrapPos] == 71) {
                     (new StringBuilder("seekToOutputStream:Faulty Segment start->")).append(this.buffer[this.seekPos]);
                     this.advanceSeekPos(this.packetSize);
                     continue;
                  } else {
                     (new StringBuilder("seekToOutputStream:Cannot recover Faulty Segment start->")).append(this.buffer[this.seekPos]);
                     totalWritten = -100;
                     break;
                  }
               } else {
                  wrapPos = toCopy - firstBytes;
                  outputStream.write(this.buffer, this.seekPos + firstBytes, wrapPos);
                  if (this.state != BufferState.ACTIVE) {
                     break;
                  }

                  (new StringBuilder()).append(toCopy).append(" bytes sent to Mediaplayer");
                  totalWritten += toCopy;
                  firstBytes = 0;
                  this.advanceSeekPos(toCopy);
               }
            } else if (toCopy != 0) {
               // availableChunk returned -1, meaning it timed out with no new data.
               return totalWritten;
            }

            // Wakes a writer waiting for free space; this also runs after a zero-size chunk,
            // before the state is checked again.
            synchronized(this.buffer) {
               this.buffer.notifyAll();
            }
         }

         if ((this.state != BufferState.ACTIVE) && (totalWritten == 0)) {
            totalWritten = -2;
         }

         return totalWritten;
      } else {
         return -1;
      }
   }

   @SneakyThrows
   public final int readToOutputStream(OutputStream outputStream, int firstBytes) {
      new StringBuilder("readToOutputStream offset:").append(firstBytes).append(",waitTime:").append(waitTime);
      Checks.checkNotNull(TAG, outputStream);
      if (this.state == BufferState.ACTIVE) {
         int totalWritten = 0;

         int toCopy;
         while(this.state == BufferState.ACTIVE) {
            toCopy = this.availableChunk(this.readPos);
            int wrapPos;
            if(toCopy > 0) {
               // Each transport stream packet starts with the sync byte 0x47
               if (this.buffer[this.readPos] != 71) {
                  // Resyncs by one packet only when the byte 188 positions on, wrapped, is a sync
                  // byte; the skipped bytes still count toward totalBytes.
                  wrapPos = this.wrapIndex(this.readPos + this.packetSize);
                  if (this.buffer[wrapPos] == 71) {
                     (new StringBuilder("readToOutputStream:Faulty Segment start->")).append(this.buffer[this.readPos]);
                     this.advanceReadPos(this.packetSize);
                     continue;
                  } else {
                     (new StringBuilder("readToOutputStream:Cannot recover Faulty Segment start->")).append(this.buffer[this.readPos]);
                     totalWritten = -100;
                     break;
                  }
               } else {
                  wrapPos = toCopy - firstBytes;
                  outputStream.write(this.buffer, this.readPos + firstBytes, wrapPos);
                  if(this.state != BufferState.ACTIVE) {
                     break;
                  }

                  (new StringBuilder()).append(toCopy).append(" bytes sent to Mediaplayer");
                  totalWritten += toCopy;
                  firstBytes = 0;
                  this.advanceReadPos(toCopy);
               }
            } else {
               // A -1 from availableChunk ends the call with what was sent so far; a 0 falls
               // through to notify and loop.
               if(toCopy != 0) {
                  return totalWritten;
               }
               (new StringBuilder()).append(toCopy).append(" bytes NOT sent to Mediaplayer");
            }

            synchronized(this.buffer) {
               this.buffer.notifyAll();
            }
         }

         if((this.state != BufferState.ACTIVE) && (totalWritten == 0)) {
            totalWritten = -2;
         }

         return totalWritten;
      } else {
         return -1;
      }
   }

   // Returns the number of bytes (whole packets) readable from startPos, waiting for data if needed
   private int availableChunk(int startPos) {
      // The result is -1 after a timeout with nothing new, 0 or an unrounded count if the state
      // leaves ACTIVE while waiting, and otherwise a multiple of 188 from 0 to 8084. Only data up
      // to the array end is reported; bytes past the wrap come on a later call.
      int finChunkSize = 0;
      while(this.state == BufferState.ACTIVE) {
         // The writer is ahead in the same lap with at least one full packet available.
         if(startPos < writePos && writePos - startPos > (packetSize - 1)) {
            finChunkSize = writePos - startPos;
         } else {
            // If there is nothing or less than one packet ahead, or less than one packet left
            // before the array end, it waits for the writer and then recomputes from the top.
            if (startPos <= writePos || capacity - startPos <= (packetSize - 1)) {
               new StringBuilder("buffer is empty or availableSize < ").append(packetSize);
               synchronized (this.buffer) {
                  if (waitTime == 0L) {
                     return -1;
                  }

                  int wp;
                  try {
                     if (waitTime < 0L) {
                        this.buffer.wait();
                     } else {
                        this.buffer.wait(waitTime);
                     }

                     if (this.state != BufferState.ACTIVE) {
                        return 0;
                     }

                     wp = writePos;
                  } catch (InterruptedException e) {
                     finChunkSize = 0;
                     continue;
                  }

                  // A write position unchanged after the wait means no data arrived within
                  // waitTime.
                  if (startPos == wp) {
                     return -1;
                  }
                  finChunkSize = 0;
                  continue;
               }
            }

            // The reader is later in the array than the writer, so the readable run ends at the
            // array end.
            finChunkSize = capacity - startPos;
         }

         // For a small chunk, it waits up to 200 ms once and recomputes, so output goes out in
         // larger pieces.
         if(minChunk > 1 && finChunkSize < minChunk) {
            synchronized(this.buffer) {
               if (waitTime == 0L) {
                  return -1;
               }

               try {
                  if (waitTime < 0L) {
                     this.buffer.wait(100L);
                  } else {
                     this.buffer.wait(200L);
                  }

                  if (this.state != BufferState.ACTIVE) {
                     return finChunkSize;
                  }

                  if(startPos < writePos) {
                     finChunkSize = writePos - startPos;
                  } else if(startPos > writePos) {
                     finChunkSize = capacity - startPos;
                  }
               } catch (InterruptedException e) {
                  continue;
               }
            }
         }

         if(finChunkSize > maxChunk) {
            finChunkSize = maxChunk;
         }

         // Rounds down to whole packets: 5000 becomes 26 * 188 = 4888, and 8192 becomes 8084.
         finChunkSize = finChunkSize / packetSize * packetSize;
         break;
      }

      return finChunkSize;
   }

   /**
    * Moves writePos forward modulo capacity. These advance methods lock the StreamBuffer object,
    * not the array that wait and notify use.
    */
   private synchronized void advanceWritePos(int advance) {
      this.writePos += advance;

      while(this.writePos >= this.capacity) {
         this.writePos -= this.capacity;
      }

   }


   /**
    * Every readPos move also re-anchors seekPos, so a seek in progress restarts from the new read
    * point.
    */
   private synchronized void advanceReadPos(int advance) {
      this.readPos += advance;
      this.totalBytes += advance;

      while(this.readPos >= this.capacity) {
         this.readPos -= this.capacity;
      }

      this.seekPos = this.readPos;
   }

   private synchronized void advanceSeekPos(int advance) {
      this.seekPos += advance;

      for(; this.seekPos >= this.capacity; this.seekPos -= this.capacity) {
         ;
      }

   }

   /**
    * The bytes between readPos and writePos: readPos 100 and writePos 50 give capacity - 50, and a
    * full ring reports capacity.
    */
   private int availableBytes() {
      int dataAvailable = 0;
      int bufferEnd = this.wrapIndex(this.readPos - 1);
      if(this.writePos == bufferEnd) {
         dataAvailable = this.capacity;
      } else if(this.readPos == this.writePos) {
         dataAvailable = 0;
      } else if(this.readPos > this.writePos) {
         dataAvailable = this.capacity - (this.readPos - this.writePos);
      } else {
         dataAvailable = this.writePos - this.readPos;
      }

      return dataAvailable;
   }

   /**
    * Blocks until the buffer is ACTIVE with at least 8084 bytes, one maximum chunk, and then
    * returns 0. It returns -2 if the state becomes STOP and -3 when the INACTIVE timeout runs out.
    */
   public final int waitUntilReady() {
      long timeout = 10000L;
      int bufferEnabled = 0;
      // Playback can start once enough data is buffered
      if(this.state == BufferState.ACTIVE && this.availableBytes() >= 8084) {
         bufferEnabled = 0;
      } else {
         if(timeout == 0L) {
            bufferEnabled = -1;
         } else {
            long start = SystemClock.uptimeMillis();

            while(this.state != BufferState.ACTIVE || this.availableBytes() < 8084) {
                  synchronized(this.buffer) {
                    try {
                        if(timeout < 0L) {
                           this.buffer.wait();
                        } else {
                            this.buffer.wait(timeout);
                        }
                    } catch (InterruptedException ignored) {
                        if(this.state == BufferState.STOP) {
                           return -2;
                        }
                    }

                    if(state == BufferState.STOP) {
                        return -2;
                    } else if(state == BufferState.INACTIVE && timeout > 0) {
                        // Each pass subtracts the total time since start, not the time since the
                        // previous pass, so wakes at 3 s and 6 s leave 7000 ms and then 1000 ms.
                        timeout -= SystemClock.uptimeMillis() - start;
                        if (timeout <= 0L) {
                           return -3;
                        }
                    }
               }
            }

            bufferEnabled = 0;
         }
      }

      return bufferEnabled;
   }
   
   /**
    * Folds any position into 0..capacity-1; for example, -1 becomes capacity - 1.
    */
   private int wrapIndex(int position) {
      while(position >= this.capacity) {
         position -= capacity;
      }

      while(position < 0) {
         position += this.capacity;
      }

      return position;
   }

   final synchronized void resetTotalBytes() {
      totalBytes = 0;
   }

   public final synchronized int getTotalBytes() {
      return totalBytes;
   }

   /**
    * The state is set before notifyAll so that every woken waiter sees STOP and returns; resetting
    * the positions to zero leaves the ring empty.
    */
   public final void stop() {
      state = BufferState.STOP;
      synchronized (buffer) {
         buffer.notifyAll();
      }
      readPos = writePos = seekPos = 0;
   }

   public final void setLooping(boolean isLooping) {
      synchronized (buffer) {
         looping = isLooping;
      }
   }
}
