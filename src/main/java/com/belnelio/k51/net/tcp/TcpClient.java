/*
 * Keeps one MINA TCP connection to a server and turns each incoming JSON message into a command
 * bean that then runs. connect starts the connection asynchronously, and the connect future's
 * listener stores the session that sendMsg and close use. When a session opens, the client sets
 * the application's shared bConnected flag and writes the room token; an error, an idle session or
 * a close clears the flag. Incoming data goes through messageReceived to decodeMsg, which picks
 * the bean class through cmdHandlerMap, and then to handleMsg, which copies some event types to
 * ChatMessage and runs the bean.
 */
package com.belnelio.k51.net.tcp;

import com.belnelio.k51.BelneLioApplication;
import com.belnelio.k51.bean.tcp.receive.CMDBean;
import com.belnelio.k51.bean.tcp.receive.ChatMsgResponse;
import com.belnelio.k51.bean.tcp.receive.GiftResponse;
import com.belnelio.k51.bean.tcp.receive.WinLottLuxResponse;
import com.belnelio.k51.bean.tcp.receive.WinLotteryResponse;
import com.belnelio.k51.bean.tcp.send.TokenPacket;
import com.belnelio.k51.util.ChatMessage;
import com.belnelio.k51.util.Logger;

import java.net.InetSocketAddress;
import java.util.HashMap;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.IoFuture;
import org.apache.mina.core.future.IoFutureListener;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.SocketSessionConfig;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.json.JSONObject;

public class TcpClient extends IoHandlerAdapter {
	/**
	 * Static, so every client instance shares it; each key is a "cmd" value read from an incoming
	 * message.
	 */
	private static HashMap<String, String> cmdHandlerMap = new HashMap<String, String>();
	private String host;
	private int port;

	private IoConnector connector;
	/**
	 * Null until the connect future completes, and sendMsg and close do nothing while it is null.
	 */
	private IoSession session;


	private Logger logger = Logger.getLogger();

	// maps server command names to response bean class names
	static {
		// Each value must be the simple name of a CMDBean subclass in
		// com.belnelio.k51.bean.tcp.receive with a public no-argument constructor, because decodeMsg
		// loads it by reflection.
		cmdHandlerMap.put("S_LOGIN", "LoginReceiveResponse");
		cmdHandlerMap.put("S_MORE_USER", "OnlineListLenResponse");
		cmdHandlerMap.put("S_GET_USER_LIST", "GetOnlineListResponse");
		cmdHandlerMap.put("S_UPDATE_USER_LIST", "UpdateUserListResponse");
		cmdHandlerMap.put("S_CLOSE", "ConnectBreakResponse");//连接断开时触发的
		cmdHandlerMap.put("S_OUT", "UserOutResponse");
		cmdHandlerMap.put("USER_IN", "UserInResponse");
		cmdHandlerMap.put("CHAT_MSG", "ChatMsgResponse");
		cmdHandlerMap.put("SEND_GIFT", "GiftResponse");
		cmdHandlerMap.put("WIN_LOTTERY", "WinLotteryResponse");//普通中将
		cmdHandlerMap.put("WIN_LOTTERY_LUXURY", "WinLottLuxResponse");//豪华中将
		cmdHandlerMap.put("COLOR_BAR", "ColorBarResponse");
		cmdHandlerMap.put("USER_LEVEL_UP", "UserLevelUpResponse");
		cmdHandlerMap.put("S_DUPL_OUT", "UserDuplOutResponse");
		cmdHandlerMap.put("USER_DENY_MULTI", "UserDenyMultiResponse");
		cmdHandlerMap.put("TODAY_FANS_CHANGE", "TodayFansChangeResponse");
		cmdHandlerMap.put("S_KA", "S_KA_Response");
		cmdHandlerMap.put("KICK_USER_OUT", "KickUserResponse");
		cmdHandlerMap.put("MC_CHANGE", "MC_ChangeResponse");
		cmdHandlerMap.put("GROUP_VEGETABLE_GIFT", "GroupVegetableGiftResponse");
		cmdHandlerMap.put("UPDATE_FAKEROBOT_NUM", "FakerobotResponse");
		cmdHandlerMap.put("COIN_NUM","CoinNumResponse");
	}

	public TcpClient(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public void connect() {
		connector = new NioSocketConnector();
		connector.setHandler(this);
		SocketSessionConfig sessionConfig = (SocketSessionConfig) connector.getSessionConfig();


		// The codec must deliver each incoming message as a JSONObject, because messageReceived
		// casts it without checking.
		connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new KXCodecFactory()));


		connector.setConnectTimeoutMillis(30 * 1000L);
		// connect returns at once; the session is filled in later by the listener below.
		final ConnectFuture connFuture = connector
				.connect(new InetSocketAddress(host, port));
		connFuture.addListener(new IoFutureListener<IoFuture>() {
			@Override
			public void operationComplete(IoFuture future) {
				session = connFuture.getSession();
			}
		});
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause)
			throws Exception {
		logger.e("exceptionCaught..." + cause.toString());
		// The flag is cleared before closing; close(true) ends the session at once without waiting
		// for pending writes.
		BelneLioApplication.getApplication().bConnected = false;
		session.close(true);
	}

	@Override
	public void messageReceived(IoSession session, Object message)
			throws Exception {

		logger.d("messageReceived..." + message.toString());
		decodeMsg((JSONObject) message);
	}

	@Override
	public void messageSent(IoSession session, Object message) throws Exception {
		logger.i("messageSent...");
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		logger.i("sessionClosed...");
		BelneLioApplication.getApplication().bConnected = false;
	}

	@Override
	public void sessionCreated(IoSession session) throws Exception {
		logger.i("sessionCreated...");
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status)
			throws Exception {
		logger.i("sessionIdle...");
		BelneLioApplication.getApplication().bConnected = false;
		// An idle session counts as lost: the flag is cleared and the stored session is closed at
		// once.
		close();
	}

	@Override
	public void sessionOpened(IoSession session) throws Exception {
		logger.i("sessionOpened...");
		BelneLioApplication.getApplication().bConnected = true;
		// The token packet is the first message this handler writes on a new session.
		byte[] TokenParse = TokenPacket.encodeTokenPacket(BelneLioApplication
				.getApplication().room_token);
		sendMsg(TokenParse);
	}

	public void sendMsg(byte[] bytes) {
		if (session != null) {
			session.write(bytes);
		}
	}

	/**
	 * Frees the connector itself, while close only ends the session; a later connect builds a new
	 * connector.
	 */
	public void dispose() {
		if (connector != null) {
			connector.dispose(true);
		}
	}

	public void close() {
		if (session != null) {
			session.close(true);
		}
	}

	private void decodeMsg(JSONObject rawMsg) {

		// A message with no "cmd" field is dropped without any log line.
		if (rawMsg.has("cmd")) {
			String beanName;
			try {
				// An unmapped command gives a name ending in "null", for example "FOO" becomes
				// "com.belnelio.k51.bean.tcp.receive.null", so Class.forName below throws and the
				// message is only logged as not handled.
				beanName = "com.belnelio.k51.bean.tcp.receive."
						+ cmdHandlerMap.get(rawMsg.get("cmd"));
			} catch (Exception e1) {
				e1.printStackTrace();
				return;
			}

			if (beanName.length() > 0) {
				try {
					// instantiate the response bean by reflection from the mapped class name
					CMDBean bean = (CMDBean) Class.forName(beanName)
							.newInstance();

					bean.setCmdInfoJsonObject(rawMsg);
					// A "cmd" value that is not a String fails this cast and ends in the same log
					// line.
					bean.setCmd((String) rawMsg.get("cmd"));
					handleMsg(bean);
				} catch (Exception e) {
					logger.e("cmd not handled: " + e);
				}
			}
		}
	}

	private void handleMsg(CMDBean cmd) {

		// These four event types are also added as raw JSON text to ChatMessage before the bean
		// runs.
		if (cmd instanceof ChatMsgResponse || cmd instanceof WinLotteryResponse
				|| cmd instanceof WinLottLuxResponse
				|| cmd instanceof GiftResponse) {
			ChatMessage.getInstance().add(cmd.getCmdInfoJsonObject().toString());
		}
		cmd.run();

		if (cmd.getCmd().equals("S_LOGIN")) {
		}
	}

	/**
	 * Returns the live static map, so a caller's changes alter decoding for every instance.
	 */
	public static HashMap<String, String> getInitCmdHandlerMap() {
		return cmdHandlerMap;
	}
}
