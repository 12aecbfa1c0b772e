// Stand-in for the app's backend (Parse Server + cloud code + live-update socket + REST endpoints).
// This part: shared settings, the outbox that records mail/SMS instead of sending them, the socket
// hub, issued upload keys and the helpers used by both cloud.js and index.js.
'use strict';

const fs = require('fs');
const path = require('path');
const crypto = require('crypto');

const env = process.env;
const port = parseInt(env.PARSE_PORT || '1337', 10);
const pgPort = parseInt(env.PG_PORT || '54329', 10);
const backendDir = path.resolve(env.BACKEND_DIR || path.join(__dirname, '..', '..', 'target', 'backend'));

const config = {
  port,
  appId: env.PARSE_APP_ID || 'timeclock-test-app',
  clientKey: env.PARSE_CLIENT_KEY || 'timeclock-test-client-key',
  masterKey: env.PARSE_MASTER_KEY || 'timeclock-test-master-key',
  baseURL: `http://127.0.0.1:${port}`,
  serverURL: `http://127.0.0.1:${port}/parse`,
  databaseURI: env.DATABASE_URI ||
    `postgres://postgres:${encodeURIComponent(env.PG_PASSWORD || 'parse-test-pg')}@127.0.0.1:${pgPort}/parse`,
  intercomSecret: env.INTERCOM_SECRET || 'local-intercom-test-secret',
  pushDelayMs: parseInt(env.PUSH_DELAY_MS || '500', 10),
  backendDir,
  filesDir: path.join(backendDir, 'files'),
  uploadDir: path.join(backendDir, 'files', 'uploads'),
  outboxFile: path.join(backendDir, 'outbox.jsonl'),
};

const M = { useMasterKey: true };
const ADMIN_ROLES = ['team_owner', 'team_admin'];
const MANAGING_ROLES = ['team_owner', 'team_admin', 'team_manager'];
const EMAIL_RE = /^[^\s@]+@[^\s@]+\.[^\s@]+$/;

function normEmail(e) { return typeof e === 'string' ? e.trim().toLowerCase() : ''; }
function escapeRe(s) { return s.replace(/[.*+?^${}()|[\]\\]/g, '\\$&'); }
function pointer(className, id) { const o = new Parse.Object(className); o.id = id; return o; }
function fail(code, msg) { return new Parse.Error(code, msg); }

/** Non-archived Person of `user` in company `companyId`, or undefined. */
async function personOf(user, companyId) {
  if (!user || !companyId) return undefined;
  const rows = await new Parse.Query('Person').equalTo('user', pointer('_User', user.id))
    .equalTo('company', pointer('Company', companyId)).doesNotExist('archivedAt').limit(10).find(M);
  return rows[0];
}

/** Adds a Person (team_member unless told) to a company; canonical names are set by Person beforeSave. */
async function createPerson(companyId, { firstName, lastName, email, mobilePhone, role, permissionFlags, user }) {
  const p = new Parse.Object('Person');
  p.set('company', pointer('Company', companyId));
  p.set('firstName', firstName || '');
  p.set('lastName', lastName || '');
  if (email) p.set('email', email);
  if (mobilePhone) p.set('mobilePhone', mobilePhone);
  p.set('role', role || 'team_member');
  p.set('permissionFlags', permissionFlags || 0);
  if (user) p.set('user', pointer('_User', user.id));
  p.set('isPersonDataEditable', !user);
  return p.save(null, M);
}

/** Accepts a pending JoinTeamInvite for `user`: links or adds the user's Person in that team. */
async function acceptInvite(invite, user) {
  const companyId = invite.get('company').id;
  await user.fetch(M);
  let person = await personOf(user, companyId);
  if (!person) {
    const byEmail = await new Parse.Query('Person').equalTo('company', pointer('Company', companyId))
      .matches('email', `^${escapeRe(invite.get('email'))}$`, 'i').doesNotExist('archivedAt')
      .doesNotExist('user').first(M);
    if (byEmail) {
      byEmail.set('user', pointer('_User', user.id));
      person = await byEmail.save(null, M);
    } else {
      person = await createPerson(companyId, {
        firstName: user.get('firstName'), lastName: user.get('lastName'),
        email: user.get('email') || invite.get('email'), user,
      });
    }
  }
  invite.set('status', 'accepted');
  invite.set('acceptedBy', pointer('_User', user.id));
  await invite.save(null, M);
  return person;
}

/**
 * Mail and SMS are never sent: each one is saved as a SentMessage row (readable with the master
 * key only) and appended as one JSON line to outbox.jsonl in the backend data folder.
 */
async function recordMessage({ channel, kind, to, subject, text, person, company, user }) {
  const msg = new Parse.Object('SentMessage');
  msg.set({ channel, kind, to, subject: subject || '', text: text || '' });
  if (person) msg.set('person', pointer('Person', person.id));
  if (company) msg.set('company', pointer('Company', company.id));
  if (user) msg.set('sentBy', pointer('_User', user.id));
  msg.setACL(new Parse.ACL());
  await msg.save(null, M);
  const line = {
    objectId: msg.id, createdAt: msg.createdAt.toISOString(), channel, kind, to,
    subject: subject || '', text: text || '', personId: person ? person.id : null,
    companyId: company ? company.id : null,
  };
  fs.mkdirSync(path.dirname(config.outboxFile), { recursive: true });
  fs.appendFileSync(config.outboxFile, JSON.stringify(line) + '\n');
  return msg;
}

// --- live-update socket hub (index.js sets the socket.io server) ---
// A push that a request causes goes out a moment (pushDelayMs) after that request has been answered,
// as through a live-update service: the app that saved an entry has handled the reply, and so holds
// the entry under its objectId, before the push of it arrives. (With Parse's local datastore, an
// object built from an earlier push makes the app's own save fail and the entry show twice.)
// index.js files each request's response under its headers, which Parse Server hands to triggers.
let io = null;
const responses = new WeakMap();
function setIo(server) { io = server; }
function emitToTeam(companyId, event, payload, headers) {
  if (!io || !companyId) return;
  const send = () => io.to(`team:${companyId}`).emit(event, { payload });
  const res = headers && responses.get(headers);
  if (res && !res.closed) res.once('close', () => setTimeout(send, config.pushDelayMs)); else send();
}

// --- upload keys handed out by getUploadPost (valid for one hour) ---
const uploadKeys = new Map();
function issueUploadKey(fileName) {
  const base = path.basename(String(fileName || 'image.jpg')).replace(/[^A-Za-z0-9._-]/g, '_') || 'image.jpg';
  const key = `faces/${crypto.randomBytes(12).toString('hex')}/${base}`;
  uploadKeys.set(key, Date.now() + 3600 * 1000);
  return key;
}
function uploadKeyValid(key) {
  const exp = uploadKeys.get(key);
  return exp !== undefined && exp > Date.now();
}

module.exports = {
  config, M, ADMIN_ROLES, MANAGING_ROLES, EMAIL_RE, normEmail, escapeRe, pointer, fail,
  personOf, createPerson, acceptInvite, recordMessage, responses, setIo, emitToTeam, issueUploadKey, uploadKeyValid,
};
