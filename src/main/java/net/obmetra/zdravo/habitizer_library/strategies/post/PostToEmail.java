/*
 * Builds an HTML email about a goal's motivator status and sends it from the user's own account to
 * one friend through the Gmail API. privatePost loads the raw HTML template and replaces literal
 * placeholder tokens with the goal text, week count, friend name, store link and status message.
 * It then adds three inline PNG parts whose Content-IDs match their ids, plus the HTML part. The
 * whole MIME message is serialized, base64url-encoded and sent with an OAuth token for the account
 * name stored in SharedPrefsManager. publicPost takes the same path.
 */
package net.obmetra.zdravo.habitizer_library.strategies.post;

import android.content.Context;
import android.text.Html;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.auth.oauth2.GoogleClientSecrets;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.repackaged.org.apache.commons.codec.binary.Base64;
import com.google.api.services.gmail.Gmail;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.mail.ByteArrayDataSource;
import net.obmetra.zdravo.habitizer_library.model.goal.Goal;
import net.obmetra.zdravo.habitizer_library.model.motivators.Friend;
import net.obmetra.zdravo.habitizer_library.model.motivators.Motivator;
import net.obmetra.zdravo.habitizer_library.utils.MotivatorHelper;
import net.obmetra.zdravo.habitizer_library.utils.SharedPrefsManager;

public class PostToEmail extends PostMotivator {

	/**
	 * Raw resource holding the HTML template; getHtmlTemplate reads it on every send.
	 */
	private final static int HTML_TEMPLATE = R.raw.email_letter_html_template;
	/**
	 * Each picture id is used both as the part's Content-ID and as its file name, so an HTML cid:
	 * reference to the same id resolves to that part.
	 */
	private final static String LOGO_PIC_ID = "habitizer_email_logo";
	private final static String STATUS_PIC_ID = "image_status";
	private final static String GOOGLE_PLAY_PIC_ID = "google_play_button";

	/**
	 * Placeholder tokens replaced as literal text, not regex, in the template or in the promise
	 * text.
	 */
	private final static String HABIT_NAME = "cid:habit_name";
	private final static String HABIT_WEEKS = "cid:number_weeks";
	private final static String SENDER_ID = "cid:sender";
	private final static String SENDER_NAME = "cid:sendr_name";
	private final static String PROMISE_TEXT_ID = "cid:promise_text";
	private final static String PROMISE_TEXT_TITLE_ID = "cid:promise_text_title";
	private final static String DOWNLOAD_URL_ID = "cid:download_url";

	/**
	 * The context's package name is appended to this to form the store link put in the email.
	 */
	private static final String GOOGLE_PLAY_URL = "https://play.google.com/store/apps/details?id=";

	/**
	 * The friend's id is used as the recipient address and the friend's name fills the greeting
	 * placeholders.
	 */
	private Friend mFriend;

	public PostToEmail(Context context, Motivator.Status status, Goal goal, Friend friend) {
		super(context, status, goal);
		mFriend = friend;
	}

	@Override
	public void publicPost(Motivator motivator) {
		privatePost(motivator);
	}

	@Override
	public void privatePost(Motivator motivator) {
		final String subject = context.getString(R.string.motivator_email_title);
		String body = getHtmlTemplate(context);

		// fromHtml followed by toString strips markup from the string resource, leaving plain text
		// whose tokens are replaced before it goes into the HTML body.
		String promise_text = Html
				.fromHtml(
						context.getString(R.string.motivator_email_body_promise_text))
				.toString();
		// For a goal with text Run and 4 weeks, cid:habit_name becomes "Run" with quotes and
		// cid:number_weeks becomes 4.
		promise_text = replaceContentIdWithText(HABIT_NAME,
				"\"" + goal.getText() + "\"", promise_text);
		promise_text = replaceContentIdWithText(HABIT_WEEKS,
				Integer.toString(goal.getNumOfWeeks()), promise_text);
		body = replaceContentIdWithText(SENDER_ID,
				context.getString(R.string.motivator_email_hello)
						+ mFriend.getFriendName(), body);
		body = replaceContentIdWithText(SENDER_NAME, mFriend.getFriendName(),
				body);
		body = replaceContentIdWithText(DOWNLOAD_URL_ID,
				GOOGLE_PLAY_URL + context.getPackageName(), body);

		String statusMessage = MotivatorHelper.getTextMessage(motivator, status,
				context, goal);
		// A promise gets the status message as its title and the filled promise text below it;
		// other statuses get an empty title and the status message as the text.
		if (status == Motivator.Status.PROMISE) {
			// The title token must be replaced before the text token, because cid:promise_text is
			// a prefix of cid:promise_text_title and would otherwise turn the title token into
			// leftover _title text.
			body = replaceContentIdWithText(PROMISE_TEXT_TITLE_ID, statusMessage,
					body);
			body = replaceContentIdWithText(PROMISE_TEXT_ID, promise_text, body);
		} else {
			body = replaceContentIdWithText(PROMISE_TEXT_TITLE_ID, "", body);
			body = replaceContentIdWithText(PROMISE_TEXT_ID, statusMessage, body);
		}

		// Text and Pics
		Multipart multipart = new MimeMultipart();

		try {

			SharedPrefsManager prefsManager = SharedPrefsManager
					.getInstance(context);

			Properties props = new Properties();
			// The session only builds and serializes the MIME message; delivery goes through the
			// Gmail API below, so no mail-server properties are set.
			Session session = Session
					.getDefaultInstance(props, null);
			MimeMessage email = new MimeMessage(session);
			// The sender is the address stored as the user's email screen name, the same account
			// the OAuth token is requested for.
			email.setFrom(new InternetAddress(
					prefsManager.getUserScreenName(Friend.SocialNetwork.EMAIL)));

			email.addRecipient(Message.RecipientType.TO,
					new InternetAddress(mFriend.getFriendId()));

			email.setSubject(subject);

			// Status picture
			byte[] statusPic = MotivatorHelper.getEmailPicture(status, context);
			// Each picture's bytes are written to a file named by its id, then wrapped in a part
			// carrying that id as Content-ID.
			MimeBodyPart bodyPart = replaceContentIdWithPicture(
					MotivatorHelper
							.createFileFromBytes(statusPic, context, STATUS_PIC_ID),
					STATUS_PIC_ID);
			multipart.addBodyPart(bodyPart);

			// Logo image
			byte[] logoPic = MotivatorHelper.convertDrawableToBytes(context,
					R.drawable.habitizer_email_logo);
			bodyPart = replaceContentIdWithPicture(
					MotivatorHelper.createFileFromBytes(logoPic, context,
							LOGO_PIC_ID), LOGO_PIC_ID);
			multipart.addBodyPart(bodyPart);

			// Google Play button
			byte[] gplayButton = MotivatorHelper.convertDrawableToBytes(context,
					R.drawable.google_play_button);
			bodyPart = replaceContentIdWithPicture(
					MotivatorHelper.createFileFromBytes(gplayButton, context,
							GOOGLE_PLAY_PIC_ID), GOOGLE_PLAY_PIC_ID);
			multipart.addBodyPart(bodyPart);

			// The HTML body is added after the three picture parts.
			MimeBodyPart msgBodyPart = new MimeBodyPart();
			msgBodyPart.setDataHandler(new DataHandler(new ByteArrayDataSource(
					body.getBytes(), "text/html")));
			multipart.addBodyPart(msgBodyPart);
			email.setContent(multipart);

			// The Gmail API send call takes the full RFC 822 message as URL-safe base64 in the raw
			// field.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			email.writeTo(bytes);
			String encodedEmail = Base64
					.encodeBase64URLSafeString(bytes.toByteArray());

			com.google.api.services.gmail.model.Message message = new com.google.api.services.gmail.model.Message();
			message.setRaw(encodedEmail);

			HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
			JsonFactory jsonFactory = GsonFactory.getDefaultInstance();

			GoogleClientSecrets clientSecrets = GoogleClientSecrets.load(
					jsonFactory,
					new InputStreamReader(context.getResources().openRawResource(
							R.raw.client_secret), "UTF-8"));

			// getToken is a blocking network call for the gmail.compose scope on the stored
			// account, so this method must run off the main thread.
			String token = GoogleAuthUtil.getToken(context,
					SharedPrefsManager.getInstance(context).getUserScreenName(
							Friend.SocialNetwork.EMAIL),
					"oauth2:https://www.googleapis.com/auth/gmail.compose");
			GoogleCredential credential = new GoogleCredential.Builder()
					.setJsonFactory(jsonFactory).setTransport(httpTransport)
					.setClientSecrets(clientSecrets).build()
					.setAccessToken(token);

			Gmail service = new Gmail.Builder(httpTransport, jsonFactory,
					credential).build();

			// Send the message
			com.google.api.services.gmail.model.Message response = service.users().messages().send("me", message)
					.execute();
			Log.d(PostToEmail.class.getSimpleName(),
					"message sent. response = " + response.toString());

		} catch (Exception e) {
			// Any failure from address parsing to the send call stops the send and is only logged,
			// so the caller is not told.
			Log.d(PostToEmail.class.getSimpleName(),
					"message not sent. exception = " + e.getMessage());
		}

	}

	/**
	 * String.replace swaps every occurrence; a token missing from source leaves it unchanged.
	 */
	private String replaceContentIdWithText(String contentId, String text,
			String source) {
		return source.replace(contentId, text);
	}

	/**
	 * Builds an inline part from the file, naming it id.png and setting Content-ID to the id in
	 * angle brackets.
	 */
	private MimeBodyPart replaceContentIdWithPicture(File file, String contentID)
			throws MessagingException {
		MimeBodyPart picBodyPart = new MimeBodyPart();
		DataSource fds = new FileDataSource(file);
		picBodyPart.setDataHandler(new DataHandler(fds));
		picBodyPart.setFileName(contentID + ".png");
		picBodyPart.setHeader("Content-ID", "<" + contentID + ">");
		return picBodyPart;
	}

	/**
	 * Lines are joined with no separator, so the template's line breaks are lost; on an
	 * IOException whatever was read so far, possibly an empty string, is returned.
	 */
	private String getHtmlTemplate(Context context) {
		StringBuilder sb = new StringBuilder();
		BufferedReader br = null;
		try {

			br = new BufferedReader(new InputStreamReader(context.getResources()
					.openRawResource(HTML_TEMPLATE), "UTF-8"));
			String mLine = br.readLine();
			while (mLine != null) {
				sb.append(mLine);
				mLine = br.readLine();
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}

}
