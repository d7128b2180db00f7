/*
 * Encodes two complete frames (head and body, from the app's own encoders) into one byte array,
 * then feeds the decoder the first 10 bytes and the rest as two reads on one dummy session. The
 * first read must emit nothing; the second must yield both JSONObjects in order. The output only
 * collects messages, since its flush does nothing.
 */
package com.belnelio.k51.net.tcp;

import static org.junit.Assert.assertEquals;

import com.belnelio.k51.bean.tcp.common.SocketPackageBody;
import com.belnelio.k51.bean.tcp.common.SocketPackageHead;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.DefaultTransportMetadata;
import org.apache.mina.core.session.DummySession;
import org.apache.mina.core.session.IoSessionConfig;
import org.apache.mina.filter.codec.AbstractProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** The room socket's decoder turns frames, even split across reads, into one JSONObject each. */
@RunWith(RobolectricTestRunner.class)
public class KXCodecFactoryTest {

	@Test
	public void decodesFrameSplitAcrossTwoReads() throws Exception {
		ByteBuffer item = new SocketPackageBody().encodePacketBody((byte) 'A', "{\"cmd\":\"S_LOGIN\",\"ttl\":5}");
		ByteBuffer second = new SocketPackageBody().encodePacketBody((byte) 'A', "{\"cmd\":\"S_KA\",\"ol\":3}");
		// The head takes its length from remaining() on the encoded body, so it is computed before
		// put drains that buffer.
		ByteBuffer head = new SocketPackageHead().encodePackageHead(1, item.remaining());
		ByteBuffer head2 = new SocketPackageHead().encodePackageHead(1, second.remaining());
		IoBuffer all = IoBuffer.allocate(64).setAutoExpand(true);
		// flip switches the auto-expanding buffer from writing to reading, so remaining() below
		// counts every byte of both frames.
		all.put(head).put(item).put(head2).put(second).flip();
		byte[] bytes = new byte[all.remaining()];
		all.get(bytes);

		AbstractProtocolDecoderOutput output = new AbstractProtocolDecoderOutput() {
			public void flush(org.apache.mina.core.filterchain.IoFilter.NextFilter next,
					org.apache.mina.core.session.IoSession session) {
			}
		};
		DummySession session = new DummySession();
		// A socket's reads may split a frame (fragmentation), so the decoder must keep the rest.
		session.setTransportMetadata(new DefaultTransportMetadata("nio", "socket", false, true,
				InetSocketAddress.class, IoSessionConfig.class, Object.class));
		ProtocolDecoder decoder = new KXCodecFactory().getDecoder(session);
		decoder.decode(session, IoBuffer.wrap(bytes, 0, 10), output);
		// Ten bytes cannot hold the first frame, whose JSON body alone is longer, so the decoder
		// must keep them in the session and publish nothing.
		assertEquals(0, output.getMessageQueue().size());
		decoder.decode(session, IoBuffer.wrap(bytes, 10, bytes.length - 10), output);
		List<Object> out = new ArrayList<Object>(output.getMessageQueue());

		// The second read finishes the first frame and carries all of the second, so both come out
		// of one decode call.
		assertEquals(2, out.size());
		assertEquals("S_LOGIN", ((JSONObject) out.get(0)).getString("cmd"));
		assertEquals(5, ((JSONObject) out.get(0)).getInt("ttl"));
		assertEquals("S_KA", ((JSONObject) out.get(1)).getString("cmd"));
	}
}
