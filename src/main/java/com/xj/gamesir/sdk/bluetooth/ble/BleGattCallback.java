/*
 * Turns a Bluetooth LE gamepad's GATT events into input messages for Unity and into connection
 * broadcasts, keeping all decoded state in the BluetoothBLeService passed to it. After a
 * connection, service discovery finds the handle-data characteristic and writes the start command
 * to it. The write callback then issues a read, and each completed read issues the next one, so
 * reports are polled in a loop; pushed notifications go through a second decoder that works the
 * same way. Both decoders share the service's lastData, axes, buttons, direction and dataBuilder.
 * Both drop a report equal to the previous one, and for an input report they send Unity one
 * comma-separated line of every button and axis value. A disconnect broadcasts, hands the address
 * to BluetoothInstance for removal and closes the GATT client.
 */
package com.xj.gamesir.sdk.bluetooth.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.util.Log;

import com.xj.gamesir.sdk.GamesirIndex;
import com.xj.gamesir.sdk.GamesirUnityInput;
import com.xj.gamesir.sdk.bluetooth.BleCommands;
import com.xj.gamesir.sdk.bluetooth.BluetoothInstance;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

final class BleGattCallback extends BluetoothGattCallback
{
    /**
     * The service whose fields every callback here reads and writes; the service creates this
     * callback in its own field initializer and passes the callback to connectGatt, so each
     * service has exactly one.
     */
    final BluetoothBLeService service;

    BleGattCallback(BluetoothBLeService _service)
    {
        service = _service;
    }

    /**
     * Notification path, run when the remote device pushes a changed value. Unlike
     * onCharacteristicRead it does not check which characteristic changed and never issues a read,
     * so it does not drive the polling loop.
     */
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
    {
        BluetoothBLeService service = this.service;
        byte[] buf = characteristic.getValue();
        int bufLength = 0;

        // A null or empty value is ignored, which guarantees that values[0] below exists.
        if (buf != null && buf.length > 0)
        {
            // Arrays.equals compares contents, so a report byte-for-byte equal to the last one
            // seen by either path returns before any state changes or any message goes out; Unity
            // only hears about changes.
            if (Arrays.equals(buf, service.lastData))
            {
                return;
            }

            // lastData is shared with the polled path, so the same report arriving once by
            // notification and once by read is forwarded only once.
            service.lastData = buf;

            bufLength = buf.length;

            int values[] = new int[bufLength];

            for (int index = 0; index < bufLength; index++) {
                values[index] = buf[index];
            }

            // Java bytes are signed, so the copy above yields -128..127; masking gives 0..255,
            // e.g. byte 0xFF is -1 before and 255 after, and 0x80 goes from -128 to 128.
            for (int k = 0; k < values.length; k++)
            {
                values[k] = 255 & values[k];
            }

            Intent intent = new Intent("KEY_CODE_FROM_SERVICE_SDK");
            // The first byte selects the report kind; only 0xC9 and 0xA1 are decoded, and any
            // other kind reaches default and changes nothing.
            int type = values[0];

            switch (type) {

                case 0xC9:    // 201
                    // The parse below reads up to values[19], so anything shorter than 20 bytes is
                    // skipped rather than indexed out of range.
                    if (bufLength < 20) {
                        break;
                    }
                    // The text starts with a hex dump of every byte, two lowercase digits and a
                    // space each, e.g. 201 prints as "c9 ".
                    StringBuilder sbMsg = new StringBuilder();
                    sbMsg.append("电量、版本原始数据:");
                    for (int n = 0; n < bufLength; n++) {
                        sbMsg.append(String.format("%02x ", values[n] & 0xFF));
                    }
                    // Versions print the higher index first, e.g. values[8]=1 and values[7]=5 give "
                    // 01.05". The year is two bytes, low byte first: values[14]=0x01 and values[13]=0x02
                    // give "0102", which is 258. Month, day, hour, minute and battery level
                    // follow, one byte each.
                    sbMsg.append(
                            "\n数据解析\n硬件版本 ="
                                    + String.format(" %02d.%02d", Integer.valueOf(values[8]),
                                    Integer.valueOf(values[7])))
                            .append("\t蓝牙版本 ="
                                    + String.format(" %02d.%02d", Integer.valueOf(values[10]),
                                    Integer.valueOf(values[9])))
                            .append("\t软件版本 ="
                                    + String.format(" %02d.%02d", Integer.valueOf(values[12]),
                                    Integer.valueOf(values[11])))
                            .append("\n"
                                    + Integer
                                    .valueOf(
                                            String.format("%02x", Integer.valueOf(values[14]))
                                                    + String.format("%02x", Integer.valueOf(values[13])),
                                            16)
                                    + "年")
                            .append(String.format("%02d月", Integer.valueOf(values[15])))
                            .append(String.format("%02d日", Integer.valueOf(values[16])))
                            .append(String.format("%02d时", Integer.valueOf(values[17])))
                            .append(String.format("%02d分", Integer.valueOf(values[18])))
                            .append(String.format(" 电量:%02d", Integer.valueOf(values[19])));

                    // The finished text is stored as a string extra on the intent built above.
                    intent.putExtra("KEY_CODE_FROM_SERVICE_STATE_DATA", sbMsg.toString());
                    break;

                case 0xA1:    // 161
                    // The input parse reads values[2] through values[10], so 11 bytes is the
                    // minimum length.
                    if (bufLength < 11) {
                        break;
                    }
                    // Sticks: toAxis maps 0..255 to (raw - 128) / 128, snaps beyond ±0.98 to ±1
                    // and within 0.02 of centre to 0; e.g. raw 0 gives -1.0, raw 192 gives 0.5,
                    // and raw 255 gives 0.9921875, which snaps to 1.0.
                    service.axes[0] = BluetoothBLeService.toAxis(values[2]);
                    service.axes[1] = BluetoothBLeService.toAxis(values[3]);
                    service.axes[2] = BluetoothBLeService.toAxis(values[4]);

                    service.axes[3] = BluetoothBLeService.toAxis(values[5]);
                    // Triggers use the same mapping but are then held to 0..1: above 0.98 becomes
                    // 1 and below 0.002 becomes 0, which includes every negative result, so raw 64
                    // gives -0.5 and then 0, while raw 192 stays 0.5.
                    float leftTrigger = BluetoothBLeService.toAxis(values[6]);
                    leftTrigger = leftTrigger > 0.98 ? 1.0f : leftTrigger;
                    service.axes[4] = leftTrigger < 0.002 ? 0.0f : leftTrigger;

                    float rightTrigger = BluetoothBLeService.toAxis(values[7]);
                    rightTrigger = rightTrigger > 0.98 ? 1.0f : rightTrigger;
                    service.axes[5] = rightTrigger < 0.002 ? 0.0f : rightTrigger;

                    // Byte 8 holds buttons 0 to 5 in bits 1, 2, 8, 16, 64 and 128; each block
                    // leaves its slot at 1 when the bit is set and at 0 otherwise, e.g. values[8]
                    // = 0x09 sets buttons 0 and 2 and clears the other four.
                    if (((values[8]) & 1) == 1) {
                        if (service.buttons[0] != 1) {
                            service.buttons[0] = 1;
                        }
                    } else {
                        if (service.buttons[0] != 0) {
                            service.buttons[0] = 0;
                        }
                    }

                    if (((values[8]) & 2) == 2) {
                        if (service.buttons[1] != 1) {
                            service.buttons[1] = 1;
                        }
                    } else {
                        if (service.buttons[1] != 0) {
                            service.buttons[1] = 0;
                        }
                    }

                    if (((values[8]) & 8) == 8) {
                        if (service.buttons[2] != 1) {
                            service.buttons[2] = 1;
                        }
                    } else {
                        if (service.buttons[2] != 0) {
                            service.buttons[2] = 0;
                        }
                    }

                    if (((values[8]) & 16) == 16) {
                        if (service.buttons[3] != 1) {
                            service.buttons[3] = 1;
                        }
                    } else {
                        if (service.buttons[3] != 0) {
                            service.buttons[3] = 0;
                        }
                    }

                    if (((values[8]) & 64) == 64) {
                        if (service.buttons[4] != 1) {
                            service.buttons[4] = 1;
                        }
                    } else {
                        if (service.buttons[4] != 0) {
                            service.buttons[4] = 0;
                        }
                    }

                    if (((values[8]) & 128) == 128) {
                        if (service.buttons[5] != 1) {
                            service.buttons[5] = 1;
                        }
                    } else {
                        if (service.buttons[5] != 0) {
                            service.buttons[5] = 0;
                        }
                    }

                    // Byte 9 holds buttons 6 to 9 in bits 1, 2, 4 and 8 and buttons 14 and 15 in
                    // bits 32 and 64; slots 10 to 13 are filled from the hat switch below.
                    if (((values[9]) & 1) == 1) {
                        if (service.buttons[6] != 1) {
                            service.buttons[6] = 1;
                        }
                    } else {
                        if (service.buttons[6] != 0) {
                            service.buttons[6] = 0;
                        }
                    }

                    if (((values[9]) & 2) == 2) {
                        if (service.buttons[7] != 1) {
                            service.buttons[7] = 1;
                        }
                    } else {
                        if (service.buttons[7] != 0) {
                            service.buttons[7] = 0;
                        }
                    }

                    if (((values[9]) & 4) == 4) {
                        if (service.buttons[8] != 1) {
                            service.buttons[8] = 1;
                        }
                    } else {
                        if (service.buttons[8] != 0) {
                            service.buttons[8] = 0;
                        }
                    }

                    if (((values[9]) & 8) == 8) {
                        if (service.buttons[9] != 1) {
                            service.buttons[9] = 1;
                        }
                    } else {
                        if (service.buttons[9] != 0) {
                            service.buttons[9] = 0;
                        }
                    }

                    if (((values[9]) & 32) == 32) {
                        if (service.buttons[14] != 1) {
                            service.buttons[14] = 1;
                        }
                    } else {
                        if (service.buttons[14] != 0) {
                            service.buttons[14] = 0;
                        }
                    }

                    if (((values[9]) & 64) == 64) {
                        if (service.buttons[15] != 1) {
                            service.buttons[15] = 1;
                        }
                    } else {
                        if (service.buttons[15] != 0) {
                            service.buttons[15] = 0;
                        }
                    }

                    // The hat switch sits in the low nibble of byte 10, so the high nibble is
                    // ignored. Values 1 to 8 step round eight positions, setting axes[6] and
                    // axes[7] to -1, 0 or 1 and a direction bit mask, while 0 and 9 to 15 mean
                    // centred, e.g. 0x2F gives nibble 15, direction 0 and both axes 0.
                    switch ((values[10]) & 0x0F) {
                        // In the mask, bit 1 goes with axes[7] = -1, bit 2 with axes[7] = 1, bit 4
                        // with axes[6] = -1 and bit 8 with axes[6] = 1; diagonals set two bits,
                        // e.g. case 2 gives 9 = 1 + 8 with axes (1, -1).
                        case 1:
                            service.direction = 1;
                            service.axes[6] = 0;
                            service.axes[7] = -1;
                            break;
                        case 2:
                            service.direction = 9;
                            service.axes[6] = 1;
                            service.axes[7] = -1;
                            break;
                        case 3:
                            service.direction = 8;
                            service.axes[6] = 1;
                            service.axes[7] = 0;
                            break;
                        case 4:
                            service.direction = 10;
                            service.axes[6] = 1;
                            service.axes[7] = 1;
                            break;
                        case 5:
                            service.direction = 2;
                            service.axes[6] = 0;
                            service.axes[7] = 1;
                            break;
                        case 6:
                            service.direction = 6;
                            service.axes[6] = -1;
                            service.axes[7] = 1;
                            break;
                        case 7:
                            service.direction = 4;
                            service.axes[6] = -1;
                            service.axes[7] = 0;
                            break;
                        case 8:
                            service.direction = 5;
                            service.axes[6] = -1;
                            service.axes[7] = -1;
                            break;
                        default:
                            service.direction = 0;
                            service.axes[6] = 0;
                            service.axes[7] = 0;
                            break;
                    }

                    // Buttons 10 to 13 mirror bits 1, 2, 4 and 8 of direction, so a diagonal
                    // presses two of them; e.g. case 6 gives direction 6 = 2 + 4 and sets buttons
                    // 11 and 12.
                    if (((service.direction) & 1) == 1) {
                        if (service.buttons[10] != 1) {
                            service.buttons[10] = 1;
                        }
                    } else {
                        if (service.buttons[10] != 0) {
                            service.buttons[10] = 0;
                        }
                    }

                    if (((service.direction) & 2) == 2) {
                        if (service.buttons[11] != 1) {
                            service.buttons[11] = 1;
                        }
                    } else {
                        if (service.buttons[11] != 0) {
                            service.buttons[11] = 0;
                        }
                    }

                    if (((service.direction) & 4) == 4) {
                        if (service.buttons[12] != 1) {
                            service.buttons[12] = 1;
                        }
                    } else {
                        if (service.buttons[12] != 0) {
                            service.buttons[12] = 0;
                        }
                    }

                    if (((service.direction) & 8) == 8) {
                        if (service.buttons[13] != 1) {
                            service.buttons[13] = 1;
                        }
                    } else {
                        if (service.buttons[13] != 0) {
                            service.buttons[13] = 0;
                        }
                    }

                    // The message lists every button value and then every axis value, each
                    // followed by a comma, so there is a trailing comma; ints print as 0 or 1 and
                    // axes through Float.toString, e.g. "1,0,...,0.5,-1.0,0.0,".
                    for (int i = 0; i < service.buttons.length; i++) {
                        service.dataBuilder.append(service.buttons[i]).append(",");
                    }

                    for (int i = 0; i < service.axes.length; i++) {
                        service.dataBuilder.append(service.axes[i]).append(",");
                    }

                    // dataString keeps the last message built. The builder is emptied straight
                    // away because both paths reuse it, and leftover text would be prefixed to the
                    // next message.
                    service.dataString = service.dataBuilder.toString();
                    service.dataBuilder.delete(0, service.dataBuilder.length());

                    // The same 1000 is passed to removeDeviceFromConnectedDevice when this device
                    // disconnects.
                    GamesirUnityInput.message(GamesirIndex.getGamepadIndex(1000),
                            service.dataString);
                    break;
                default:
                    break;
            }
        }
    }



    /**
     * Polled path. Each completed read of the handle-data characteristic
     * issues the next read, so this forms a loop while continuousRead is true.
     */
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // A failed read issues no new read, so the polling loop stops here until something else
        // calls readCharacteristic.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // UUID.toString gives lowercase hex, matching the lowercase constants in BleUuids; a
            // read of any other characteristic is dropped and also ends the loop.
            String uuid = characteristic.getUuid().toString();
            if (BleUuids.handleDataUuid.equals(uuid)) {                         // 读取到数据;
                BluetoothBLeService service = this.service;
                byte[] buf = characteristic.getValue();
                int bufLength = 0;

                if (buf != null && buf.length > 0)
                {
                    // A repeated report still issues the next read before returning, so an
                    // unchanged pad keeps being polled without anything being resent to Unity.
                    if (Arrays.equals(buf, service.lastData))
                    {
                        if (service.continuousRead) {
                            service.readCharacteristic(characteristic);
                        }
                        return;
                    }

                    // From here on the decoding matches onCharacteristicChanged step for step; a
                    // change to the report layout has to be made in both places.
                    service.lastData = buf;

                    bufLength = buf.length;

                    int values[] = new int[bufLength];
                     
                    for (int index = 0; index < bufLength; index++) {
                        values[index] = buf[index];
                    }

                    for (int k = 0; k < values.length; k++)
                    {
                        values[k] = 255 & values[k];
                    }

                    Intent intent = new Intent("KEY_CODE_FROM_SERVICE_SDK");
                    int type = values[0];
                    switch (type) {

                        case 0xC9:    // 201
                            // Twenty bytes are needed because values[19] holds the battery level.
                            if (bufLength < 20) {
                                break;
                            }
                            StringBuilder sbMsg = new StringBuilder();
                            sbMsg.append("电量、版本原始数据:");
                            for (int n = 0; n < bufLength; n++)
                            {
                                // Values are already masked to 0..255, so each byte prints as
                                // exactly two hex digits.
                                sbMsg.append(String.format("%02x ", values[n] & 0xFF));
                            }
                            sbMsg.append(
                                    "\n数据解析\n硬件版本 ="
                                            + String.format(" %02d.%02d", Integer.valueOf(values[8]),
                                            Integer.valueOf(values[7])))
                                    .append("\t蓝牙版本 ="
                                            + String.format(" %02d.%02d", Integer.valueOf(values[10]),
                                            Integer.valueOf(values[9])))
                                    .append("\t软件版本 ="
                                            + String.format(" %02d.%02d", Integer.valueOf(values[12]),
                                            Integer.valueOf(values[11])))
                                    .append("\n"
                                            + Integer
                                            .valueOf(
                                                    String.format("%02x", Integer.valueOf(values[14]))
                                                            + String.format("%02x", Integer.valueOf(values[13])),
                                                    16)
                                            + "年")
                                    .append(String.format("%02d月", Integer.valueOf(values[15])))
                                    .append(String.format("%02d日", Integer.valueOf(values[16])))
                                    .append(String.format("%02d时", Integer.valueOf(values[17])))
                                    .append(String.format("%02d分", Integer.valueOf(values[18])))
                                    .append(String.format(" 电量:%02d", Integer.valueOf(values[19])));

                            intent.putExtra("KEY_CODE_FROM_SERVICE_STATE_DATA", sbMsg.toString());
                            break;

                        case 0xA1:    // 161
                            // Eleven bytes cover values[2] to values[10], the last field read.
                            if (bufLength < 11) {
                                break;
                            }
                            service.axes[0] = BluetoothBLeService.toAxis(values[2]);
                            service.axes[1] = BluetoothBLeService.toAxis(values[3]);
                            service.axes[2] = BluetoothBLeService.toAxis(values[4]);

                            service.axes[3] = BluetoothBLeService.toAxis(values[5]);
                            // Same trigger clamp as the notification path: results outside
                            // 0.002..0.98 become 0 or 1.
                            float leftTrigger = BluetoothBLeService.toAxis(values[6]);
                            leftTrigger = leftTrigger > 0.98 ? 1.0f : leftTrigger;
                            service.axes[4] = leftTrigger < 0.002 ? 0.0f : leftTrigger;

                            float rightTrigger = BluetoothBLeService.toAxis(values[7]);
                            rightTrigger = rightTrigger > 0.98 ? 1.0f : rightTrigger;
                            service.axes[5] = rightTrigger < 0.002 ? 0.0f : rightTrigger;

                            // Bits 1, 2, 8, 16, 64 and 128 of byte 8 become buttons 0 to 5.
                            if (((values[8]) & 1) == 1) {
                                if (service.buttons[0] != 1) {
                                    service.buttons[0] = 1;
                                }
                            } else {
                                if (service.buttons[0] != 0) {
                                    service.buttons[0] = 0;
                                }
                            }

                            if (((values[8]) & 2) == 2) {
                                if (service.buttons[1] != 1) {
                                    service.buttons[1] = 1;
                                }
                            } else {
                                if (service.buttons[1] != 0) {
                                    service.buttons[1] = 0;
                                }
                            }

                            if (((values[8]) & 8) == 8) {
                                if (service.buttons[2] != 1) {
                                    service.buttons[2] = 1;
                                }
                            } else {
                                if (service.buttons[2] != 0) {
                                    service.buttons[2] = 0;
                                }
                            }

                            if (((values[8]) & 16) == 16) {
                                if (service.buttons[3] != 1) {
                                    service.buttons[3] = 1;
                                }
                            } else {
                                if (service.buttons[3] != 0) {
                                    service.buttons[3] = 0;
                                }
                            }

                            if (((values[8]) & 64) == 64) {
                                if (service.buttons[4] != 1) {
                                    service.buttons[4] = 1;
                                }
                            } else {
                                if (service.buttons[4] != 0) {
                                    service.buttons[4] = 0;
                                }
                            }

                            if (((values[8]) & 128) == 128) {
                                if (service.buttons[5] != 1) {
                                    service.buttons[5] = 1;
                                }
                            } else {
                                if (service.buttons[5] != 0) {
                                    service.buttons[5] = 0;
                                }
                            }

                            // Byte 9 supplies buttons 6 to 9 and 14 to 15 in the same way.
                            if (((values[9]) & 1) == 1) {
                                if (service.buttons[6] != 1) {
                                    service.buttons[6] = 1;
                                }
                            } else {
                                if (service.buttons[6] != 0) {
                                    service.buttons[6] = 0;
                                }
                            }

                            if (((values[9]) & 2) == 2) {
                                if (service.buttons[7] != 1) {
                                    service.buttons[7] = 1;
                                }
                            } else {
                                if (service.buttons[7] != 0) {
                                    service.buttons[7] = 0;
                                }
                            }

                            if (((values[9]) & 4) == 4) {
                                if (service.buttons[8] != 1) {
                                    service.buttons[8] = 1;
                                }
                            } else {
                                if (service.buttons[8] != 0) {
                                    service.buttons[8] = 0;
                                }
                            }

                            if (((values[9]) & 8) == 8) {
                                if (service.buttons[9] != 1) {
                                    service.buttons[9] = 1;
                                }
                            } else {
                                if (service.buttons[9] != 0) {
                                    service.buttons[9] = 0;
                                }
                            }

                            if (((values[9]) & 32) == 32) {
                                if (service.buttons[14] != 1) {
                                    service.buttons[14] = 1;
                                }
                            } else {
                                if (service.buttons[14] != 0) {
                                    service.buttons[14] = 0;
                                }
                            }

                            if (((values[9]) & 64) == 64) {
                                if (service.buttons[15] != 1) {
                                    service.buttons[15] = 1;
                                }
                            } else {
                                if (service.buttons[15] != 0) {
                                    service.buttons[15] = 0;
                                }
                            }

                            // Hat nibble to direction mask and axes 6 and 7, the same table as the
                            // notification path.
                            switch ((values[10]) & 0x0F) {
                                case 1:
                                    service.direction = 1;
                                    service.axes[6] = 0;
                                    service.axes[7] = -1;
                                    break;
                                case 2:
                                    service.direction = 9;
                                    service.axes[6] = 1;
                                    service.axes[7] = -1;
                                    break;
                                case 3:
                                    service.direction = 8;
                                    service.axes[6] = 1;
                                    service.axes[7] = 0;
                                    break;
                                case 4:
                                    service.direction = 10;
                                    service.axes[6] = 1;
                                    service.axes[7] = 1;
                                    break;
                                case 5:
                                    service.direction = 2;
                                    service.axes[6] = 0;
                                    service.axes[7] = 1;
                                    break;
                                case 6:
                                    service.direction = 6;
                                    service.axes[6] = -1;
                                    service.axes[7] = 1;
                                    break;
                                case 7:
                                    service.direction = 4;
                                    service.axes[6] = -1;
                                    service.axes[7] = 0;
                                    break;
                                case 8:
                                    service.direction = 5;
                                    service.axes[6] = -1;
                                    service.axes[7] = -1;
                                    break;
                                default:
                                    service.direction = 0;
                                    service.axes[6] = 0;
                                    service.axes[7] = 0;
                                    break;
                            }

                            // Mask bits 1, 2, 4 and 8 become buttons 10 to 13.
                            if (((service.direction) & 1) == 1) {
                                if (service.buttons[10] != 1) {
                                    service.buttons[10] = 1;
                                }
                            } else {
                                if (service.buttons[10] != 0) {
                                    service.buttons[10] = 0;
                                }
                            }

                            if (((service.direction) & 2) == 2) {
                                if (service.buttons[11] != 1) {
                                    service.buttons[11] = 1;
                                }
                            } else {
                                if (service.buttons[11] != 0) {
                                    service.buttons[11] = 0;
                                }
                            }

                            if (((service.direction) & 4) == 4) {
                                if (service.buttons[12] != 1) {
                                    service.buttons[12] = 1;
                                }
                            } else {
                                if (service.buttons[12] != 0) {
                                    service.buttons[12] = 0;
                                }
                            }

                            if (((service.direction) & 8) == 8) {
                                if (service.buttons[13] != 1) {
                                    service.buttons[13] = 1;
                                }
                            } else {
                                if (service.buttons[13] != 0) {
                                    service.buttons[13] = 0;
                                }
                            }

                            for (int i = 0; i < service.buttons.length; i++) {
                                service.dataBuilder.append(service.buttons[i]).append(",");
                            }

                            for (int i = 0; i < service.axes.length; i++) {
                                service.dataBuilder.append(service.axes[i]).append(",");
                            }

                            // The shared builder must be empty before the next report of either
                            // path.
                            service.dataString = service.dataBuilder.toString();
                            service.dataBuilder.delete(0, service.dataBuilder.length());

                            GamesirUnityInput.message(GamesirIndex.getGamepadIndex(1000),
                                    service.dataString);
                            break;
                        default:
                            break;
                    }
                }

                // Also reached after a null or empty value and after a 0xC9 or unknown report, so
                // those keep the loop going too; readCharacteristic itself sets continuousRead
                // back to true.
                if (service.continuousRead) {
                    service.readCharacteristic(characteristic);
                }
            }
        }
    }

    /**
     * Runs after the start command written in onServicesDiscovered. Whatever the status, it then
     * reads the same characteristic, which enters the loop in onCharacteristicRead.
     */
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
    {
        super.onCharacteristicWrite(gatt, characteristic, status);
        // lookupName falls back to the given text for a UUID missing from its table.
        Log.e(BluetoothBLeService.logTag, "--5555---onCharacteristicWrite  characteristic uuid = " + BleUuids.lookupName(characteristic.getUuid().toString(), " unkonw"));
        // readCharacteristic returns false without reading when the adapter or GATT client is
        // null; the result is not checked here.
        service.readCharacteristic(characteristic);
    }


    // Implements callback methods for GATT events that the app cares about. For
    // example,connection change and services discovered.
    // BLE相关的回调函数
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // The connecting and disconnecting states are ignored.
        if (newState == BluetoothProfile.STATE_CONNECTED) {                       // 连接上了

            // Other code reads connectionState from the service; only the connected and
            // disconnected states are recorded here.
            service.connectionState = BluetoothProfile.STATE_CONNECTED;

            // LE scanning is switched off through BluetoothInstance once this pad is connected.
            BluetoothInstance.getInstance().scanLeDevice(service.getApplicationContext(), false);

            // 广播连接成功
            Intent connectedIntent = new Intent("ACTION_BLE_CONNECTED");
            // The device is looked up again from the address saved by connect, rather than taken
            // from the gatt argument.
            BluetoothDevice device = service.bluetoothAdapter.getRemoteDevice(service.deviceAddress);
            // BluetoothDevice.getName can return null, in which case the extra is null.
            connectedIntent.putExtra("BLE_DEVICE_NAME", device.getName());
            service.sendBroadcast(connectedIntent);

            // 开始查找服务
            service.bluetoothGatt.discoverServices();

        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) { // 断开;

            // Recording the disconnected state comes first, so it is set before the broadcast goes
            // out.
            service.connectionState = BluetoothProfile.STATE_DISCONNECTED;

            // The disconnect broadcast carries the same device-name extra as the connect
            // broadcast.
            Intent disconnectedIntent = new Intent("ACTION_BLE_DISCONNECTED");
            BluetoothDevice device = service.bluetoothAdapter.getRemoteDevice(service.deviceAddress);
            disconnectedIntent.putExtra("BLE_DEVICE_NAME", device.getName());
            service.sendBroadcast(disconnectedIntent);
            // The pad is gone: Unity gets it released, and its slot is free again.
            BluetoothInstance.getInstance().removeDeviceFromConnectedDevice(service.deviceAddress, 1000);

            // Close the connection.
            gatt.close();
        }
    }

    /**
     * This method and the two below only call the base class, whose methods do nothing, so
     * descriptor and RSSI results are ignored.
     */
    public final void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
    {
        super.onDescriptorRead(gatt, descriptor, status);
    }

    public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
    {
        super.onDescriptorWrite(gatt, descriptor, status);
    }

    public final void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status)
    {
        super.onReadRemoteRssi(gatt, rssi, status);
    }

    public final void onReliableWriteCompleted(BluetoothGatt gatt, int status)
    {
        super.onReliableWriteCompleted(gatt, status);
        // Only logs the status; no reliable write is begun anywhere in this callback.
        Log.e(BluetoothBLeService.logTag, "--7777---onReliableWriteCompleted  status = " + status);
    }

    /**
     * This looks for the first service with the expected UUID that also
     * has the handle-data characteristic, then writes the start command to it.
     */
    public final void onServicesDiscovered(BluetoothGatt gatt, int status)
    {
        // Any status other than success skips the search and only prints the code in the else
        // branch.
        if (status == BluetoothGatt.GATT_SUCCESS)
        {
            Iterator<BluetoothGattService> iterator = null;
            BluetoothGattService gattService = null;

            // getServices returns null when the service has no GATT client, and then nothing is
            // searched.
            List<BluetoothGattService> serviceList = service.getServices();
            if (serviceList == null)
                return;
            iterator = serviceList.iterator();

            // The do-while with a break on hasNext walks the services once in list order; continue
            // below jumps to the always-true condition, so it moves on to the next service.
            do
            {
                if (!iterator.hasNext())
                    break;
                gattService = iterator.next();
                String uuid = gattService.getUuid().toString();

                // Compared as lowercase strings, as in the read path.
                if (BleUuids.serviceUuid.equals(uuid))
                {
                    boolean found = false;
                    // The inner loop stops at the first characteristic with the handle-data UUID
                    // and stores it on the service, where the write below uses it.
                    Iterator<BluetoothGattCharacteristic> characteristics = gattService.getCharacteristics().iterator();
                    do
                    {
                        if (!characteristics.hasNext())
                            break;

                        BluetoothGattCharacteristic characteristic = characteristics.next();
                        String characteristicUuid = characteristic.getUuid().toString();
                        if (characteristicUuid.equals(BleUuids.handleDataUuid))
                        {
                            service.handleCharacteristic = characteristic;
                            found = true;
                            break;
                        }
                    } while (true);

                    // Without the handle data characteristic, look at the next service
                    if (!found)
                        continue;

                    // The command bytes come from BleCommands and are written as they are.
                    byte command[] = BleCommands.startCommand;

                    boolean result = false;
                    // The service is looked up again by the same UUID on the service's own GATT
                    // client; if it is missing, or the characteristic is null, nothing is written,
                    // but the method still returns below.
                    if (service.bluetoothGatt.getService(BluetoothBLeService.serviceUuid) != null && service.handleCharacteristic != null)
                    {
                        service.handleCharacteristic.setValue(command);
                        // A write with response: onCharacteristicWrite then reports it and starts
                        // the reads.
                        service.handleCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                        // writeCharacteristic returns false when the request cannot be started,
                        // for example while another GATT operation is still pending, hence the
                        // retries.
                        result = service.bluetoothGatt.writeCharacteristic(service.handleCharacteristic);

                        int retryCnt = 0;

                        // retryCnt runs 0 through 10, so there are at most 11 retries 5 ms apart,
                        // about 55 ms of sleeping. If every try fails, no onCharacteristicWrite
                        // follows and the read loop never starts.
                        while (!result && retryCnt <= 10)
                        {
                            try
                            {
                                Thread.sleep(5L);
                                result = service.bluetoothGatt.writeCharacteristic(service.handleCharacteristic);
                                retryCnt++;
                            }
                            catch (Exception e)
                            {
                                // An interrupted sleep skips both the write and the increment, so
                                // that pass does not use up a retry.
                                e.printStackTrace();
                            }
                        }
                    }
                    // Only the first matching service that has the characteristic is used, whether
                    // or not the write succeeded; later services are not looked at.
                    return;
                }

            } while (true);


        }
        else
        {
            // A failed discovery is only printed; nothing asks for discovery again.
            System.out.println("onServicesDiscovered received: " + status);
        }
    }


}
