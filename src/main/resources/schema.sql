CREATE TABLE IF NOT EXISTS tenant_info (
  tenant_id BIGINT NOT NULL PRIMARY KEY,
  domain_id BIGINT NOT NULL UNIQUE,
  partition_id BIGINT NOT NULL DEFAULT 0,
  email_enabled BOOLEAN NOT NULL DEFAULT FALSE,
  chat_enabled BOOLEAN NOT NULL DEFAULT FALSE,
  external_routing_enabled BOOLEAN NOT NULL DEFAULT FALSE,
  vcc_disposition_only BOOLEAN NOT NULL DEFAULT FALSE
);

CREATE TABLE IF NOT EXISTS profile (
  tenant_id BIGINT NOT NULL,
  profile_id BIGINT NOT NULL,
  name VARCHAR(255) NOT NULL,
  campaign_id BIGINT NOT NULL,
  enable_ew_email BOOLEAN NOT NULL DEFAULT FALSE,
  enable_ew_chat BOOLEAN NOT NULL DEFAULT FALSE,
  enable_ew_case BOOLEAN NOT NULL DEFAULT FALSE,
  vcc_disposition_only BOOLEAN NOT NULL DEFAULT FALSE,
  wait_message VARCHAR(1024) NOT NULL DEFAULT '',
  PRIMARY KEY (tenant_id, profile_id)
);

CREATE TABLE IF NOT EXISTS social_item (
  tenant_id BIGINT NOT NULL,
  id VARCHAR(64) NOT NULL,
  social_item_id VARCHAR(255),
  profile_id BIGINT,
  title VARCHAR(1024),
  source VARCHAR(64),
  media_type INT NOT NULL DEFAULT -1,
  submedia_type INT NOT NULL DEFAULT 0,
  direction VARCHAR(16),
  worked_by_id BIGINT NOT NULL DEFAULT -3000,
  group_id BIGINT NOT NULL DEFAULT 0,
  priority INT NOT NULL DEFAULT 0,
  person_id VARCHAR(64),
  start_time BIGINT NOT NULL DEFAULT 0,
  date_published VARCHAR(32),
  from_name VARCHAR(255),
  email VARCHAR(255),
  PRIMARY KEY (tenant_id, id)
);

CREATE TABLE IF NOT EXISTS social_item_data (
  tenant_id BIGINT NOT NULL,
  id VARCHAR(64) NOT NULL,
  social_item_id VARCHAR(255),
  creation_time BIGINT NOT NULL DEFAULT 0,
  reply_data TEXT,
  full_data TEXT,
  PRIMARY KEY (tenant_id, id)
);

CREATE TABLE IF NOT EXISTS chat_item (
  tenant_id BIGINT NOT NULL,
  id VARCHAR(64) NOT NULL,
  was_terminated INT NOT NULL DEFAULT 0,
  usernames TEXT,
  PRIMARY KEY (tenant_id, id)
);

CREATE TABLE IF NOT EXISTS skill_group (
  tenant_id BIGINT NOT NULL,
  group_id BIGINT NOT NULL,
  name VARCHAR(255) NOT NULL,
  PRIMARY KEY (tenant_id, group_id)
);

CREATE TABLE IF NOT EXISTS connector (
  tenant_id BIGINT NOT NULL,
  interaction_id VARCHAR(64) NOT NULL,
  connector_id BIGINT NOT NULL
);

CREATE TABLE IF NOT EXISTS disposition (
  tenant_id BIGINT NOT NULL,
  id BIGINT NOT NULL,
  name VARCHAR(255) NOT NULL,
  PRIMARY KEY (tenant_id, id)
);

CREATE TABLE IF NOT EXISTS agent (
  tenant_id BIGINT NOT NULL,
  id BIGINT NOT NULL,
  name VARCHAR(255),
  PRIMARY KEY (tenant_id, id)
);

CREATE TABLE IF NOT EXISTS author (
  tenant_id BIGINT NOT NULL,
  id VARCHAR(64) NOT NULL,
  email VARCHAR(255),
  first_name VARCHAR(255),
  last_name VARCHAR(255),
  name VARCHAR(255),
  vcc_contact_id BIGINT NOT NULL DEFAULT 0,
  doc TEXT,
  PRIMARY KEY (tenant_id, id)
);

CREATE TABLE IF NOT EXISTS author_account (
  tenant_id BIGINT NOT NULL,
  author_id VARCHAR(64) NOT NULL,
  account_type VARCHAR(64),
  account VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS vcc_contact (
  tenant_id BIGINT NOT NULL,
  partition_id BIGINT NOT NULL,
  contact_id BIGINT NOT NULL,
  email VARCHAR(255),
  first_name VARCHAR(255),
  last_name VARCHAR(255),
  PRIMARY KEY (tenant_id, partition_id, contact_id)
);

CREATE TABLE IF NOT EXISTS vcc2scc_contact (
  tenant_id BIGINT NOT NULL,
  domain_id BIGINT NOT NULL,
  contact_id BIGINT NOT NULL,
  email VARCHAR(255)
);
